/*
 * Pen models, each carrying an integer value; `UNKNOWN` uses 0.
 */
package app.pen.scanner.model

enum class DeviceType(val value: Int) {
    TQL_T111(1),
    TQL_T222(2),
    TQL_T333(3),
    UNKNOWN(0),
    ;

    companion object {}
}
