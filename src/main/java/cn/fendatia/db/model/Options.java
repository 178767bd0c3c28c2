package cn.fendatia.db.model;

import com.pelralix.core.annotation.Id;
import com.pelralix.core.annotation.Table;

/**
 * One stored setting: option_id is the key, option_value the (often JSON) value.
 */
@Table(name = "Options")
public class Options {
    private Long id;
    private String option_id;
    private String option_name;
    private String option_value;
    private String autoload;

    public Options() {
    }

    public Options(String option_id, String option_name, String option_value, String autoload) {
        this.option_id = option_id;
        this.option_name = option_name;
        this.option_value = option_value;
        this.autoload = autoload;
    }

    @Id
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getOption_name() {
        return option_name;
    }

    public void setOption_name(String option_name) {
        this.option_name = option_name;
    }

    public String getOption_value() {
        return option_value;
    }

    public void setOption_value(String option_value) {
        this.option_value = option_value;
    }

    public String getAutoload() {
        return autoload;
    }

    public void setAutoload(String autoload) {
        this.autoload = autoload;
    }
}
