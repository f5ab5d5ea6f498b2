/*
 * Wraps a single battery level int with value semantics: equals, hashCode and toString all depend
 * only on that level.
 */
package app.ink.model;

public final class BatteryLevelWrapper {
    public int batteryLevel;

    public final int getBatteryLevel() {
        return this.batteryLevel;
    }

    @Override
    public String toString() {
        return "BatteryLevelWrapper(batterLevel=" + this.batteryLevel + ")";
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(this.batteryLevel);
    }

    /**
     * Equal when both are the same object or both hold the same level; null and other types never
     * match, since instanceof is false for them.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof BatteryLevelWrapper) {
                BatteryLevelWrapper other = (BatteryLevelWrapper) o;
                if (this.batteryLevel == other.batteryLevel) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public BatteryLevelWrapper(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
