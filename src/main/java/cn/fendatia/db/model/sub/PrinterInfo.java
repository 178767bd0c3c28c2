/*
 * Plain holder for one printer's settings: a type code, name, host, port and count, each boxed and
 * allowed to stay null because neither constructor nor setters check anything.
 */
package cn.fendatia.db.model.sub;

public class PrinterInfo {
    private Integer printerType;

    private String  printerName;

    private String  printerHost;

    private Integer printerPort;

    private Integer printerCount;

    public PrinterInfo() {
    }

    /**
     * Copies all five values as given, so a caller can fill a record in one step instead of five
     * setter calls.
     */
    public PrinterInfo(Integer printerType, String printerName, String printerHost, Integer printerPort, Integer printerCount) {
        this.printerType = printerType;
        this.printerName = printerName;
        this.printerHost = printerHost;
        this.printerPort = printerPort;
        this.printerCount = printerCount;
    }

    public Integer getPrinterType() {
        return printerType;
    }

    public void setPrinterType(Integer printerType) {
        this.printerType = printerType;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getPrinterHost() {
        return printerHost;
    }

    public void setPrinterHost(String printerHost) {
        this.printerHost = printerHost;
    }

    public Integer getPrinterPort() {
        return printerPort;
    }

    public void setPrinterPort(Integer printerPort) {
        this.printerPort = printerPort;
    }

    public Integer getPrinterCount() {
        return printerCount;
    }

    public void setPrinterCount(Integer printerCount) {
        this.printerCount = printerCount;
    }

    /**
     * Lists all five fields, with null ones printed as "null", so a half-filled record is easy to
     * spot in logs.
     */
    @Override
    public String toString() {
        return "PrinterInfo [printerType=" + printerType + ", printerName=" + printerName + ", printerHost=" + printerHost
                + ", printerPort=" + printerPort + ", printerCount=" + printerCount + "]";
    }

}
