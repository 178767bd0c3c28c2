/*
 * Draws a shop receipt onto a Graphics2D and measures how tall it will be. draw lays out the text
 * top to bottom, advancing a baseline mostly in 24 px steps through getNow, and returns the last
 * baseline. With a null Graphics2D it draws onto a scratch image instead, which is how getHeight
 * measures the receipt before printing. print renders only page 0 through the same draw, so the
 * measured and printed layouts match. The order, shop and customer values come from the
 * constructor, init2 and init3. drawSuperString wraps long text by character count, not by pixel
 * width.
 */
package cn.fendatia.print.utils;

import cn.fendatia.common.utils.DoubleArith;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The data getters turn null into an empty string, a location type of 1 or an empty list. This
 * lets the drawing code pass them straight to drawString and length checks.
 */
public class ProductPrint implements Printable {
    /**
     * 默认高度
     */
    private int height = 40;

    /**
     * 默认打印机宽度
     */
    private int width = 300;
    /**
     * 默认 X
     */
    private int x = 0;
    /**
     * 分隔线
     */
    private static final String LINE = "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014";

    /**
     * 默认 y
     */
    private int y = 0;

    /**
     * init3 sets all four product lists together. productT can draw any one of them as a
     * four-column table.
     */
    private List<ProductTableVo> productTableVoList;
    private List<ProductTableVo> productTableVoList2;
    private List<ProductTableVo> productTableVoList3;
    private List<ProductTableVo> productTableVoList4;
    // 账单编号
    private String orderNumber;
    // 单据时间
    private String orderDate;
    // 收款账号
    private String shopNumber;
    // 商户名称1
    private String brandShopName;
    // 商户名称2
    private String brandShopName2;
    // 收款人
    private String shopClerk;
    // 地址
    private String shopAddr;
    // 会员卡号
    private String vip;
    // 共计
    private Double gongji;
    // 优惠
    private Double youhui;
    // 折扣率 原值是0.8 则计算时变成0.8*10
    private Float discount;
    // 付款
    private Double fukuan;
    // 积分
    private Integer jifen;
    // 找零
    private Double zhaolin;
    // 总数
    private Integer zongshu;
    // 位置名称 用户用餐的
    private String locationName;
    // 位置类型，默认为1
    private Integer locationType;
    // 顾客姓名
    private String customerName;
    // 顾客电话
    private String customerPhone;
    // 顾客地址
    private String customerAddress;
    // 顾客备注
    private String customerRemark;

    /**
     * Returns the base height plus draw's final baseline. Example: with a one-line or empty shop
     * address, draw ends at 314, so the result is 354 with the default height of 40. Each extra
     * 11-character address line adds 24.
     */
    public int getHeight() {
        return height + draw(null);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        if (page > 0) { /* We have only one page, and 'page' is zero-based */
            return NO_SUCH_PAGE;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Draws from the page origin with the same code used for measuring, so the printed content
        // matches getHeight.
        draw(g2d);
        return PAGE_EXISTS;
    }

    /**
     * 取位置名称中的数字，没有数字时取首字
     */
    public String getShortLocationName() {
        // Keeps only the digits of the location name, for example "A12桌" gives "12". If the name
        // has no digits, its first character is used instead, for example "大厅" gives "大".
        String locationName = this.getLocationName();
        if (locationName == null || locationName.equals("")) {
            return "";
        } else {
            String regexStr = "[^0-9]";
            String locationName2 = Pattern.compile(regexStr).matcher(locationName).replaceAll("");
            if (locationName2.length() <= 0) {
                return locationName.substring(0, 1);
            } else {
                return locationName2;
            }
        }
    }

    public void test33() {
        String phoneString = "哈哈,13800000000";
        phoneString = Pattern.compile("[^0-9]").matcher(phoneString).replaceAll("");
    }

    /**
     * 开始 绘画，g2d 为空时只计算高度
     *
     * @param g2d
     * @return
     */
    public int draw(Graphics2D g2d) {
        // A null g2d means measure only. The layout still runs, but onto a throwaway image, so the
        // baseline arithmetic matches real printing.
        boolean measuring = g2d == null;
        if (measuring) {
            // The scratch image uses the current width and height. Both must be above zero, or the
            // BufferedImage constructor throws IllegalArgumentException.
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            g2d = image.createGraphics();
        }
        // 开始坐标点
        int fk = 0;
        // The first baseline starts at 16. centerString adds the 24 px font size, so the title
        // sits at 40.
        int nowHeight = 16;

        // 左边距
        int marginLeft = 60;
        // 字体
        g2d.setFont(new Font("Default", Font.PLAIN, 24));
        // 标题
        nowHeight = this.centerString(brandShopName == null ? "" : brandShopName, 24, nowHeight, g2d);
        // The 5 px gap moves the first detail line from 64 to 69 after getNow.
        nowHeight = nowHeight + 5;
        g2d.setFont(new Font("Default", Font.PLAIN, 18));
        // 单号
        nowHeight = this.getNow(nowHeight);

        g2d.drawString("单号:", fk, nowHeight);
        // Labels are drawn at x 0 and values at x 60 on the same baseline. An order number
        // therefore appears at 69 in the trace used by getHeight.
        g2d.drawString(this.getOrderNumber(), fk + marginLeft, nowHeight);
        // 位置
        g2d.setFont(new Font("Default", Font.PLAIN, 18));
        String s = this.getShortLocationName();
        // The location code shares the order-number line. It goes at x 110 when it has two or more
        // characters and at x 115 when it has one or none.
        if (s.length() > 1) {
            g2d.drawString(s, fk + marginLeft + 50, nowHeight);
        } else {
            g2d.drawString(s, fk + marginLeft + 55, nowHeight);

        }
        g2d.setFont(new Font("Default雅黑", Font.ITALIC, 18));
        // 实收金额
        nowHeight = this.getNow(nowHeight);
        g2d.drawString("金额:", fk, nowHeight);
        // getFukuan turns a null amount into an empty string, so the label prints with no value.
        g2d.drawString(this.getFukuan(), fk + marginLeft, nowHeight);
        // 收银员
        nowHeight = this.getNow(nowHeight);
        g2d.drawString("收银员:", fk, nowHeight);
        g2d.drawString(this.getShopClerk(), fk + marginLeft, nowHeight);
        // 时间
        String orderDate = this.getOrderDate();
        nowHeight = this.getNow(nowHeight);
        g2d.drawString("时间:", fk, nowHeight);
        // Drops the first two and last three characters, so a 19-character value shows characters
        // 2 to 15. A date shorter than five characters is shown as it is.
        g2d.drawString(orderDate.length() < 5 ? orderDate : orderDate.substring(2, orderDate.length() - 3), fk + marginLeft, nowHeight);
        // 地址
        nowHeight = this.getNow(nowHeight);
        g2d.drawString("地址:", fk, nowHeight);
        nowHeight = drawSuperString(this.getShopAddr(), fk + marginLeft, nowHeight, 11, g2d);
        // 结语
        g2d.drawString(LINE, fk, nowHeight = this.getNow(nowHeight));
        nowHeight += 5;
        // A null second shop name is dropped, leaving only the fixed greeting.
        g2d.drawString((brandShopName2 == null ? "" : brandShopName2) + "祝您用餐愉快", fk, nowHeight = this.getNow(nowHeight));
        g2d.drawString("订餐热线：12345678", fk, nowHeight = this.getNow(nowHeight));
        // Three empty steps add 72 px of blank space after the hotline. That space is counted in
        // the returned height.
        nowHeight = this.getNow(nowHeight);
        nowHeight = this.getNow(nowHeight);
        nowHeight = this.getNow(nowHeight);
        // Only the graphics created here for measuring are disposed. A caller's Graphics2D is left
        // open.
        if (measuring) {
            g2d.dispose();
        }
        // This is the last baseline, not the full height. getHeight adds the base height to it.
        return nowHeight;
    }

    /**
     * 绘制商品列表
     * <p>
     * 返回 nowHeight
     *
     * @param productTableVoList
     * @param g2d
     * @param fk
     * @param fv1
     * @param fv2
     * @param fv3
     * @param nowHeight
     */
    private int productT(List<ProductTableVo> productTableVoList, Graphics2D g2d, int fk, int fv1, int fv2, int fv3,
                         int nowHeight) {
        // A null or empty list draws nothing and returns nowHeight unchanged.
        if (productTableVoList != null && productTableVoList.size() > 0) {
            int fontSize = 14;
            g2d.drawString(LINE, fk, nowHeight = this.getNow(nowHeight));
            g2d.setFont(new Font("Default", Font.PLAIN, fontSize));

            // 菜单
            for (int i = 0; i < productTableVoList.size(); i++) {
                ProductTableVo vo = productTableVoList.get(i);
                int maxNowHeight = drawSuperString(vo.getGoodsName(), fk, nowHeight, 8, g2d, fontSize + 2);
                int maxNowHeight2 = drawSuperString(vo.getQuantity().toString(), fk + fv1, nowHeight, 6, g2d,
                        fontSize + 2);
                int maxNowHeight3 = drawSuperString(vo.getUnit(), fk + fv1 + fv2, nowHeight, 4, g2d, fontSize + 2);
                int maxNowHeight4 = drawSuperString(vo.getRetailPrice().toString(), fk + fv1 + fv2 + fv3, nowHeight, 6,
                        g2d, fontSize + 2);

                // The next row starts below the tallest column. Example: a 17-character name takes
                // three lines, reaching nowHeight + 48, while single-line columns reach only + 16,
                // so the row ends at + 48.
                nowHeight = nowHeight > maxNowHeight ? nowHeight : maxNowHeight;
                nowHeight = nowHeight > maxNowHeight2 ? nowHeight : maxNowHeight2;
                nowHeight = nowHeight > maxNowHeight3 ? nowHeight : maxNowHeight3;
                nowHeight = nowHeight > maxNowHeight4 ? nowHeight : maxNowHeight4;
            }
            // After the table the font drops to 10 pt for whatever is drawn next.
            g2d.setFont(new Font("Default", Font.PLAIN, 10));
        }
        return nowHeight;
    }

    /**
     * 打印到超过规定的换行
     *
     * @param text       要打印的文字字符
     * @param x          x轴开始点
     * @param nowHeight  开始 高度
     * @param lineLength      字符打印长度
     * @param g2d
     * @param fontHeight 自己指定相邻行的 高度
     * @return 返回当前 最高的高度
     */
    public int drawSuperString(String text, int x, int nowHeight, int lineLength, Graphics2D g2d, int fontHeight) {
        // The first line is drawn one fontHeight below nowHeight, and each later line one
        // fontHeight further down. The return value is the lowest baseline drawn.
        int maxNowHeight = nowHeight;
        int tempNowHeight = nowHeight;
        // hl is the line count minus one, i.e. ceil(length / lineLength) - 1. For 17 characters
        // and lineLength 8 it gives 2, drawing 8, 8 and 1 characters. Empty text gives -1: nothing
        // is drawn and nowHeight is returned. lineLength must be above zero.
        int hl = text.length() / lineLength + (text.length() % lineLength == 0 ? 0 : 1) - 1;
        for (int j = 0; j <= hl; j++) {
            tempNowHeight = tempNowHeight + fontHeight;
            maxNowHeight = tempNowHeight > maxNowHeight ? tempNowHeight : maxNowHeight;
            // Line j covers characters j*lineLength up to the next multiple, and the last line
            // runs to the end of the text.
            g2d.drawString(text.substring(j * lineLength, j == hl ? text.length() : lineLength * (j + 1)), x, tempNowHeight);
        }
        return maxNowHeight;

    }

    /**
     * 打印到超过规定的换行 不指定高度版本，用 getNow（）代替
     *
     * @param text
     * @param x
     * @param nowHeight
     * @param lineLength
     * @param g2d
     * @return
     */
    public int drawSuperString(String text, int x, int nowHeight, int lineLength, Graphics2D g2d) {
        // This overload draws the first line at nowHeight itself, 24 px apart. It returns the last
        // line's baseline, so 23 characters with lineLength 11 returns nowHeight + 48.
        int maxNowHeight = nowHeight;
        int tempNowHeight = nowHeight;
        int hl = text.length() / lineLength + (text.length() % lineLength == 0 ? 0 : 1) - 1;
        for (int j = 0; j <= hl; j++) {
            maxNowHeight = tempNowHeight > maxNowHeight ? tempNowHeight : maxNowHeight;
            g2d.drawString(text.substring(j * lineLength, j == hl ? text.length() : lineLength * (j + 1)), x, tempNowHeight);
            // The baseline advances by 24 only after drawing, which is why the first line lands on
            // nowHeight itself.
            tempNowHeight = this.getNow(tempNowHeight);
        }
        return maxNowHeight;

    }

    /**
     * Centers by assuming every character is fontSize pixels wide, as full-width CJK text roughly
     * is. For a width of 300 and ten characters at 24, x = 150 - 120 = 30. Text wider than the
     * paper gives a negative x. The baseline is drawn and returned at nowHeight + fontSize.
     */
    public int centerString(String text, int fontSize, int nowHeight, Graphics2D g2d) {
        // 居中: width/2 - fontSize*text.length/2
        int x = this.width / 2 - fontSize * (text.length()) / 2;
        // No other color is set in draw, so every later line is drawn in this black as well.
        g2d.setColor(Color.BLACK);

        g2d.drawString(text, x, nowHeight + fontSize);
        return nowHeight + fontSize;
    }

    /**
     * This fixed 24 px step is the line spacing used for most rows in draw and by the
     * five-argument drawSuperString.
     */
    public int getNow(int nowHeight) {
        // 下一个高度
        nowHeight = nowHeight + 24;
        return nowHeight;
    }

    /**
     * A smaller 8 px step for tighter spacing.
     */
    public int getLineNow(int nowHeight) {
        // 下一个高度
        nowHeight = nowHeight + 8;
        return nowHeight;
    }

    /**
     * Leaves all fields null. The getters then return their empty defaults, so draw still runs.
     */
    public ProductPrint() {
    }

    /**
     * Sets the order and payment fields only. Location and customer details come from init2, and
     * product lists from init3.
     */
    public ProductPrint(String orderNumber, String orderDate, String shopNumber, String brandShopName,
                        String brandShopName2, String shopClerk, String shopAddr, String vip, Double gongji, Double youhui,
                        Float discount, Double fukuan, Integer jifen, Double zhaolin, Integer zongshu) {
        this.discount = discount;
        this.orderNumber = orderNumber;
        this.brandShopName = brandShopName;
        this.brandShopName2 = brandShopName2;
        this.orderDate = orderDate;
        this.shopNumber = shopNumber;
        this.shopClerk = shopClerk;
        this.shopAddr = shopAddr;
        this.vip = vip;
        this.gongji = gongji;
        this.youhui = youhui;
        this.fukuan = fukuan;
        this.jifen = jifen;
        this.zhaolin = zhaolin;
        this.zongshu = zongshu;
    }

    /**
     * Sets location and customer details. A null locationType later reads as 1 through
     * getLocationType.
     */
    public void init2(Integer locationType, String locationName, String customerName, String customerPhone,
                      String customerAddress, String customerRemark) {
        this.locationType = locationType;
        this.locationName = locationName;
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.customerAddress = customerAddress;
        this.customerRemark = customerRemark;
    }

    /**
     * Stores the four lists as given, without copying them.
     */
    public void init3(List<ProductTableVo> productTableVoList, List<ProductTableVo> productTableVoList2,
                      List<ProductTableVo> productTableVoList3, List<ProductTableVo> productTableVoList4) {
        this.productTableVoList = productTableVoList;
        this.productTableVoList2 = productTableVoList2;
        this.productTableVoList3 = productTableVoList3;
        this.productTableVoList4 = productTableVoList4;
    }

    public List<ProductTableVo> getProductTableVoList() {
        // Returns the stored list only when it has items. Otherwise it returns a new empty list,
        // so adding to the result never reaches the field.
        if (productTableVoList != null && productTableVoList.size() > 0) {
            return productTableVoList;
        }

        return new ArrayList<>();
    }

    public List<ProductTableVo> getProductTableVoList2() {
        if (productTableVoList2 != null && productTableVoList2.size() > 0) {
            return productTableVoList2;
        }
        return new ArrayList<>();
    }

    public String getOrderDate() {
        // Null becomes "", which keeps the length checks and substring in draw away from null.
        if (orderDate == null) {
            return "";
        }
        return orderDate;
    }

    public String getOrderNumber() {
        if (orderNumber == null) {
            return "";
        }
        return orderNumber;
    }

    public String getShopAddr() {
        if (shopAddr == null) {
            return "";
        }
        return shopAddr;
    }

    public String getShopNumber() {
        if (shopNumber == null) {
            return "";
        }
        return shopNumber;
    }

    public String getShopClerk() {
        if (shopClerk == null) {
            return "";
        }
        return shopClerk;
    }

    public String getVip() {
        if (vip == null) {
            return "";
        }
        return vip;
    }

    public String getGongji() {
        // Uses Double.toString. For example, 12.5 prints as "12.5", and values of 10,000,000 or
        // more switch to exponent form, such as "1.0E7".
        if (gongji == null) {
            return "";
        }
        return gongji.toString();
    }

    public String getYouhui() {
        if (youhui == null) {
            return "";
        }
        return youhui.toString();
    }

    public String getFukuan() {
        if (this.fukuan == null) {
            return "";
        }
        return fukuan.toString();
    }

    public String getJifen() {
        if (this.jifen == null) {
            return "";
        }
        return jifen.toString();
    }

    public String getZhaolin() {
        if (this.zhaolin == null) {
            return "";
        }
        return zhaolin.toString();
    }

    public String getZongshu() {
        if (this.zongshu == null) {
            return "";
        }
        return zongshu.toString();
    }

    public String getDiscount() {
        if (this.discount == null) {
            return "";
        }
        // The stored rate is multiplied by ten, so 0.8 becomes about 8. It is then passed to
        // DoubleArith.round with 1 and printed as a double, so a whole value reads like "8.0".
        return Double.valueOf(DoubleArith.round(Double.valueOf(discount.floatValue() * 10.0F), 1)).toString();
    }

    /**
     * @return locationName
     */
    public String getLocationName() {
        if (this.locationName == null) {
            return "";
        }
        return locationName;
    }


    /**
     * @return locationType
     */
    public Integer getLocationType() {
        // A missing location type reads as 1.
        if (this.locationType == null) {
            return 1;
        }
        return locationType;
    }

    /**
     * @return customerName
     */
    public String getCustomerName() {
        if (this.customerName == null) {
            return "";
        }
        return customerName;
    }

    /**
     * @return customerPhone
     */
    public String getCustomerPhone() {
        if (this.customerPhone == null) {
            return "";
        }
        return customerPhone;
    }

    /**
     * @return customerAddress
     */
    public String getCustomerAddress() {
        if (this.customerAddress == null) {
            return "";
        }
        return customerAddress;
    }

    /**
     * @return customerRemark
     */
    public String getCustomerRemark() {
        if (this.customerRemark == null) {
            return "";
        }
        return customerRemark;
    }

}
