/*
 * Defines the string keys used to look up DFU settings, plus default values for the MBR size
 * setting and for the number of packets.
 */
package obrovio.com.wyth.Bluetooth.dfu;

/**
 * The DFU settings keys.
 */
public interface DfuSettingsConstants {

	String SETTINGS_PACKET_RECEIPT_NOTIFICATION_ENABLED = "settings_packet_receipt_notification_enabled";
	String SETTINGS_NUMBER_OF_PACKETS = "settings_number_of_packets";
	String SETTINGS_ASSUME_DFU_NODE = "settings_assume_dfu_mode";
	String SETTINGS_MBR_SIZE = "settings_mbr_size";

	int SETTINGS_DEFAULT_MBR_SIZE = 0x1000;
	int SETTINGS_NUMBER_OF_PACKETS_DEFAULT = 12;
}
