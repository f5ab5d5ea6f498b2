/*
 * Converts itself to a JSON string through Hashon.fromObject, and is marked Serializable and
 * EverythingKeeper.
 */
package app.model;

import com.mob.tools.proguard.EverythingKeeper;
import com.mob.tools.utils.Hashon;

import java.io.Serializable;

public class DialogModel implements Serializable, EverythingKeeper {

    public String toJSONString() {
        Hashon hashon = new Hashon();
        return hashon.fromObject(this);
    }
}
