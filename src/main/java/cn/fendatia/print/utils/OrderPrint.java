/*
 * Builds one payment receipt and renders it in two ways. draw lays out the lines on a Graphics2D:
 * the title, then trade number, amount, payment type and time, then the optional lines, a
 * separator, an optional address and the closing text. It returns the final y, which getHeight in
 * the base class uses as the page height. print hands page 0 to draw. printEscPos writes much the
 * same content as plain text lines and wraps them in ESC/POS command bytes. Optional lines are
 * left out when their value is null or empty. A missing payTime falls back to the current time.
 */
package cn.fendatia.print.utils;

import cn.fendatia.common.utils.ComputerUtils;
import cn.fendatia.common.utils.DateUtil;
import cn.fendatia.common.utils.MoneyUtil;
import cn.fendatia.common.utils.PayTypeUtils;

import com.ty.printer.EscPosWebPrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.font.FontDesignMetrics;

public class OrderPrint extends BasePrintInfo {
    Logger logger    = LoggerFactory.getLogger(OrderPrint.class);
    private String tipTitle;
    private String tipEnd;
    private String tradeNo;
    private String payTime;
    private String address;
    private Double money;
    private String cashier;
    /**
     * Stored as an int code. The getter turns it into a display name through PayTypeUtils, so the
     * getter and setter types differ.
     */
    private int    payInterfacePartyType;
    private String posTerminalName;
    private String moneyName;
    private String saleFullName;
    private String orderMark;

    public OrderPrint(String tipTitle, String tipEnd, String tradeNo, String payTime, String address, Double money, String cashier, int payInterfacePartyType, String posTerminalName, String moneyName, String saleFullName, String orderMark) {
        this.tipTitle = tipTitle;
        this.tipEnd = tipEnd;
        this.tradeNo = tradeNo;
        this.payTime = payTime;
        this.address = address;
        this.money = money;
        this.cashier = cashier;
        this.payInterfacePartyType = payInterfacePartyType;
        this.posTerminalName = posTerminalName;
        this.moneyName = moneyName;
        this.saleFullName = saleFullName;
        this.orderMark = orderMark;
    }

    /**
     * With no tip title set, the receipt is titled with the store name.
     */
    public OrderPrint(String tipTitle, String tipEnd, String tradeNo, String payTime, String address, Double money, String cashier, int payInterfacePartyType, String posTerminalName, String moneyName, String saleFullName, String orderMark, String storeName) {
        this(TextUtils.isEmpty(tipTitle) ? storeName : tipTitle, tipEnd, tradeNo, payTime, address, money, cashier, payInterfacePartyType, posTerminalName, moneyName, saleFullName, orderMark);
    }

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getTipEnd() {
        return tipEnd;
    }

    public void setTipEnd(String tipEnd) {
        this.tipEnd = tipEnd;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    /**
     * Returns the display name, not the stored code. draw prints this name directly.
     */
    public String getPayInterfacePartyType() {
        return PayTypeUtils.getPayTypeName(payInterfacePartyType);
    }

    public void setPayInterfacePartyType(int payInterfacePartyType) {
        this.payInterfacePartyType = payInterfacePartyType;
    }

    public String getPosTerminalName() {
        return posTerminalName;
    }

    public void setPosTerminalName(String posTerminalName) {
        this.posTerminalName = posTerminalName;
    }

    public String getMoneyName() {
        return moneyName;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public String getSaleFullName() {
        return saleFullName;
    }

    public void setSaleFullName(String saleFullName) {
        this.saleFullName = saleFullName;
    }

    public String getOrderMark() {
        return orderMark;
    }

    public void setOrderMark(String orderMark) {
        this.orderMark = orderMark;
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int page) throws PrinterException {
        // Printable calls this with page indexes from 0 upward. Answering NO_SUCH_PAGE for
        // anything past 0 stops the job after a single page.
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2d = (Graphics2D) graphics;
        draw(g2d);
        return PAGE_EXISTS;
    }

    @Override
    public int draw(Graphics2D g2d) {
        // With no graphics given, the layout runs on a throwaway width×height image. Only the
        // returned y matters there, so drawing past the small image is harmless.
        if (g2d == null) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            g2d = image.createGraphics();
        }

        // fk is the left x of every label, the layout starts 16 px from the top, and marginLeft is
        // the gap between a label and its value.
        int fk = 8;
        int nowHeight = 16;
        int marginLeft = 10;
        Font normalFont = new Font("Default", Font.PLAIN, 20);
        Font conHotFont = new Font("Default", Font.PLAIN, 26);


        // Metrics give real pixel widths, so each value can start exactly where its label ends.
        FontDesignMetrics fontDesignMetrics = FontDesignMetrics.getMetrics(normalFont);
        FontDesignMetrics titleDesignMetrics = FontDesignMetrics.getMetrics(conHotFont);


        g2d.setFont(conHotFont);
        g2d.setColor(Color.BLACK);
        // A title at least as wide as the page is cut into 10-character lines spaced by the title
        // font's height. A narrower title is centred with the fixed 24 estimate from centerString
        // rather than its measured width.
        int titleWidth = titleDesignMetrics.stringWidth(tipTitle);
        if (titleWidth >= width) {
            nowHeight = drawSuperString(tipTitle, 24, nowHeight, 10, g2d, titleDesignMetrics.getHeight());
        } else {
            nowHeight = centerString(tipTitle, 24, nowHeight, g2d);
        }

        nowHeight += 5;

        g2d.setFont(normalFont);
        // Each fixed row follows one pattern: move down 28, draw the label at fk, then draw the
        // value at fk plus the label's measured width plus 10.
        nowHeight = getNow(nowHeight);
        g2d.drawString("单号:", fk, nowHeight);
        g2d.setFont(new Font("Default", Font.PLAIN, 20));
        g2d.drawString(tradeNo, fk + fontDesignMetrics.stringWidth("单号:") + marginLeft, nowHeight);

        g2d.setFont(normalFont);
        nowHeight = getNow(nowHeight);
        g2d.drawString("金额:", fk, nowHeight);
        g2d.drawString(MoneyUtil.format(money), fk + fontDesignMetrics.stringWidth("金额:") + marginLeft, nowHeight);

        nowHeight = getNow(nowHeight);
        g2d.drawString("支付方式:", fk, nowHeight);
        g2d.drawString(getPayInterfacePartyType(), fk + fontDesignMetrics.stringWidth("支付方式:") + marginLeft, nowHeight);

        nowHeight = getNow(nowHeight);
        g2d.drawString("支付时间:", fk, nowHeight);
        // An empty payTime shows DateUtil.currentDate() here, while printEscPos falls back to
        // currentDateTime.
        g2d.drawString(TextUtils.isEmpty(payTime) ? DateUtil.currentDate() : payTime, fk + fontDesignMetrics.stringWidth("支付时间:") + marginLeft, nowHeight);

        // isEmpty is true for null as well as "", so an unset field adds no row and no height.
        if(!TextUtils.isEmpty(cashier)){
            nowHeight = getNow(nowHeight);
            g2d.drawString("收银员:", fk, nowHeight);
            g2d.drawString(cashier, fk + fontDesignMetrics.stringWidth("收银员:") + marginLeft, nowHeight);
        }


        if(!TextUtils.isEmpty(moneyName)){
            nowHeight = getNow(nowHeight);
            g2d.drawString("收款码:", fk, nowHeight);
            g2d.drawString(moneyName, fk + fontDesignMetrics.stringWidth("收款码:") + marginLeft, nowHeight);
        }

        if(!TextUtils.isEmpty(posTerminalName)){
            nowHeight = getNow(nowHeight);
            g2d.drawString("终端:", fk, nowHeight);
            g2d.drawString(posTerminalName, fk + fontDesignMetrics.stringWidth("终端:") + marginLeft, nowHeight);
        }

        if(!TextUtils.isEmpty(saleFullName)){
            nowHeight = getNow(nowHeight);
            g2d.drawString("销售员:", fk, nowHeight);
            g2d.drawString(saleFullName, fk + fontDesignMetrics.stringWidth("销售员:") + marginLeft, nowHeight);
        }

        if(!TextUtils.isEmpty(orderMark)){
            nowHeight = getNow(nowHeight);
            g2d.drawString("备注:", fk, nowHeight);
            // The note wraps every 15 characters. This overload moves down before drawing, so the
            // note begins one normal-font line below its label.
            nowHeight = drawSuperString(orderMark,
                    fk + fontDesignMetrics.stringWidth("备注:") + marginLeft,
                    nowHeight, 15, g2d, fontDesignMetrics.getHeight());
        }
        // The assignment inside the call moves the separator 28 below the previous row and keeps
        // that y for what follows.
        g2d.drawString(LINE, 0, nowHeight = getNow(nowHeight));

        if(!TextUtils.isEmpty(address)){
            nowHeight = getNow(nowHeight);
            g2d.drawString("地址:", fk, nowHeight);
            // The address wraps every 15 characters. This overload draws the first part on the
            // label's own baseline and puts each further part 28 lower.
            nowHeight = drawSuperString(address, fk + fontDesignMetrics.stringWidth("地址:") + marginLeft,
                    nowHeight, 15, g2d);
        }
        // The closing text sits 28+5+28 below the last line. The three further advances add 84 px
        // of empty space at the bottom, and that space is counted in the returned height.
        nowHeight = getNow(nowHeight);
        nowHeight += 5;
        g2d.drawString(tipEnd, fk, nowHeight = getNow(nowHeight));
        nowHeight = getNow(nowHeight);
        nowHeight = getNow(nowHeight);
        nowHeight = getNow(nowHeight);

        return nowHeight;
    }

    public void escPos(EscPosWebPrinter printer) {
    }

    @Override
    protected byte[] printEscPos() throws Exception {

        // The text order differs from draw: salesperson, payment code and terminal come after the
        // cashier in that order. The cashier line is added even when empty, and no order note is
        // written.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\n");
        stringBuffer.append(tipTitle);
        stringBuffer.append("\n");
        stringBuffer.append(SummarizeFormat.formatOrderId(tradeNo));
        stringBuffer.append("\n");
        stringBuffer.append(SummarizeFormat.formatTotalMoney(money));
        stringBuffer.append("\n");
        stringBuffer.append(SummarizeFormat.formatPayType(payInterfacePartyType));
        stringBuffer.append("\n");
        stringBuffer.append(SummarizeFormat.formatCreateTime(TextUtils.isEmpty(payTime) ? DateUtil.currentDateTime() : payTime));
        stringBuffer.append("\n");
        stringBuffer.append(SummarizeFormat.formatCashier(cashier));
        stringBuffer.append("\n");
        if(!TextUtils.isEmpty(saleFullName)){
            stringBuffer.append("销售员：" + saleFullName);
            stringBuffer.append("\n");
        }
        if(!TextUtils.isEmpty(moneyName)){
            stringBuffer.append("收款码：" + moneyName);
            stringBuffer.append("\n");
        }
        if(!TextUtils.isEmpty(posTerminalName)){
            stringBuffer.append("终端：" + posTerminalName);
            stringBuffer.append("\n");
        }
        stringBuffer.append(SummarizeFormat.formatCutLine());
        if(!TextUtils.isEmpty(address)){
            stringBuffer.append("地址：" + address);
            stringBuffer.append("\n");
        }
        stringBuffer.append(SummarizeFormat.formatEnd(tipEnd));
        stringBuffer.append("\n");
        stringBuffer.append("\n");
        stringBuffer.append("\n");

        // Reset, line-spacing and left-align commands are placed ahead of the encoded text, and
        // all the parts are joined into one byte array for the printer.
        byte[] send = ComputerUtils.byteMergerAll(ESCUtils.RESET,
                ESCUtils.LINE_SPACING_DEFAULT,
                ESCUtils.ALIGN_LEFT,
                ESCUtils.LINE_SPACING_DEFAULT,
                ESCUtils.printText(stringBuffer.toString()));

        return send;

    }
}
