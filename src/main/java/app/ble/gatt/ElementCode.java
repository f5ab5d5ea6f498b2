/*
 * Plain holder for four values named sa to sd and an index; toString prints them under upper-case
 * labels.
 */
package app.ble.gatt;

public class ElementCode {
    public int sa;
    public int sb;
    public int sc;
    public int sd;
    public int index;

    @Override
    public String toString() {
        return "ElementCode{" +
                "SA=" + sa +
                ", SB=" + sb +
                ", SC=" + sc +
                ", SD=" + sd +
                ", index=" + index +
                '}';
    }
}
