CREATE TABLE IF NOT EXISTS Options (
    id INTEGER PRIMARY KEY,
    option_id TEXT,
    option_name TEXT,
    option_value TEXT,
    autoload TEXT
);
