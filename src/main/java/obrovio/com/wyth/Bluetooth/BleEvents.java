package obrovio.com.wyth.Bluetooth;

/**
 * What BleStick posts on the EventBus.
 */
public class BleEvents {
    /** The command whose answer a StickRxData carries. */
    public enum Command {CMD_NONE, CMD_LED_COLOR, CMD_SEAT_INFO, CMD_DEVICE_NAME, CMD_DEVICE_VERSION}

    public static class StickConnected {
    }

    public static class StickDisconnected {
    }

    public static class StickRxData {
        public Command cmd;
        public byte[] value;

        public StickRxData(Command cmd, byte[] value) {
            this.cmd = cmd;
            this.value = value;
        }
    }
}
