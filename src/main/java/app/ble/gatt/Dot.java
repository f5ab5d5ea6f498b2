/*
 * Holds one sampled pen point: page identifiers, a raw timestamp, integer and hundredths
 * coordinates, force, angle and action type, plus a derived scaled position and a display color.
 * The full constructor fills every field and computes ab_x and ab_y through toAbsolute. The
 * no-argument constructor leaves them at 0. toString shifts timelong by a fixed millisecond offset
 * before printing it both as a number and as a formatted date.
 */
package app.ble.gatt;

import android.graphics.Color;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Dot implements Serializable {

    /**
     * Used only by toString to render the shifted timestamp down to milliseconds.
     */
    public SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public int Counter;
    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    public long timelong;
    public int x;
    public int y;
    /**
     * These are set only by the full constructor, so later changes to x, y, fx or fy do not update
     * them.
     */
    public float ab_x=0;
    public float ab_y=0;
    public int fx;
    public int fy;
    public int force;
    public int angle;
    public ActionType type;

    public enum ActionType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }

    public Dot() {
    }

    public String getTypeStr(){
        // A null type falls through every comparison and yields an empty string.
        return type == Dot.ActionType.PEN_DOWN ? "PEN_DOWN" : (type == Dot.ActionType.PEN_MOVE ? "PEN_MOVE" : (type == Dot.ActionType.PEN_UP ? "PEN_UP" : ""));
    }

    /**
     * Defaults to black whichever constructor is used, because neither constructor sets it.
     */
    public int color = Color.BLACK;
    public void setColor(int color){
        this.color = color;
    }

    @Override
    public String toString() {
        // The stored timelong stays unshifted; only the printed number and date have the offset
        // added.
        return "{" +
                "Counter:" + Counter +
                ", SectionID:" + SectionID +
                ", OwnerID:" + OwnerID +
                ", BookID:" + BookID +
                ", PageID:" + PageID +
                ", timelong:" + (timelong + 1262275200000L) +
                ",format(" + format.format(new Date(timelong + 1262275200000L)) + ")" +
                ", x:" + x +
                ", y:" + y +
                ", fx:" + fx +
                ", fy:" + fy +
                ", force:" + force +
                ", type:" + type +
                ", angle:" + angle +
                '}';
    }

    public Dot(int counter, int sectionID, int OwnerID, int BookID, int PageID, long timelong,
               int x, int y, int fx, int fy, int force, int angle, ActionType type) {
        Counter = counter;
        this.SectionID = sectionID;
        this.OwnerID = OwnerID;
        this.BookID = BookID;
        this.PageID = PageID;
        this.timelong = timelong;
        this.x = x;
        this.y = y;
        this.fx = fx;
        this.fy = fy;
        this.force = force;
        this.angle = angle;
        this.type = type;
        // For example, x=12 and fx=50 give (12 + 0.5) * 15 = 187.5.
        this.ab_x = toAbsolute(x, fx);
        this.ab_y = toAbsolute(y, fy);
    }

    // Joins the integer part and the hundredths part of a coordinate and scales it by 15
    public static float toAbsolute(int x, int y){
        // Dividing by 100.0f keeps the division in float; y / 100 in int would drop any value
        // below 100 to 0.
        return (x + y / 100.0f) * 15.0f;
    }
}
