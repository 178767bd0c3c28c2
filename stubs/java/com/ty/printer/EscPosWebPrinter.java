// Stand-in for the ESC/POS web printer class of com.ty.printer (not on Maven Central):
// only its type is used, as a parameter of OrderPrint.escPos.
package com.ty.printer;

public class EscPosWebPrinter {
}
