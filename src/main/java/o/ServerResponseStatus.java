package o;

/**
 * All information about response status from server.
 */
public class ServerResponseStatus extends SerializableBase {

	/**
	 * Store is under maintenance.
	 */
	public static final int LOCUS_STORE_UNDER_MAINTANENCE = 14;
    /**
	 * Invalid request from client.
	 */
	public static final int INVALID_REQUEST_FROM_CLIENT = 22;
	/**
	 * Voucher code is invalid.
	 */
	public static final int VOUCHER_CODE_INVALID = 121;
	/**
	 * Voucher code was already consumed.
	 */
	public static final int VOUCHER_CODE_CONSUMED = 122;
	/**
	 * Google purchase is duplicated.
	 */
	public static final int GOOGLE_PURCHASE_DUPLICATED = 3011;
	/**
	 * Google purchase from Amazon is duplicated.
	 */
	public static final int GOOGLE_PURCHASE_FROM_AMAZON_DUPLICATED = 3012;
	/**
	 * Transaction was already handled.
	 */
	public static final int TRANSACTION_ALREADY_HANDLED = 3013;

	/**
	 * Device fingerprint is invalid.
	 */
	public static final int DEVICE_FINGERPRINT_INVALID = 3021;
	/**
	 * Device fingerprint does not match one registered in database.
	 */
	public static final int DEVICE_FINGERPRINT_DOES_NOT_MATCH = 3022;
	/**
	 * Maximal amount of allowed devices reached.
	 */
	public static final int MAX_AMOUNT_OF_DEVICES_REACHED = 3023;

	/**
	 * Profile has not been found on server for download.
	 */
	public static final int PROFILE_NOT_FOUND = 3041;
	/**
	 * This and the next code are the only codes above 3000 that isSuccessful treats as a failure.
	 * isSuccessful checks them as the literals 3042 and 3043.
	 */
	public static final int GEOCACHING_IMPORT_NOT_FOUND = 3042;
	public static final int GEOCACHING_IMPORT_WRONG_EMAIL = 3043;

	/**
	 * Status code.
	 */
	private int code = -1;
	/**
	 * Status message.
	 */
	private String message = "";
	/**
	 * Creation time of this holder.
	 */
	private long createdAtNanos = System.nanoTime();

	/**
	 * Default constructor.
	 */
	public ServerResponseStatus() {
		super();
	}

	/**
	 * Check if response from server is successful.
	 * 
	 * @return {@code true} if response code means success
	 */
	public boolean isSuccessful() {
        // Failure means 22, 3042, 3043, or any code from 1001 to 1998. Everything else passes, so
        // 1500 fails while 121, 3011 and the initial -1 all count as successful.
        return code != INVALID_REQUEST_FROM_CLIENT &&
                code != 3042 &&
                code != 3043 &&
                ((code <= 1000) || (code >= 1999));
	}
	
	@Override
	public String toString() {
		return 	"ServerResponseStatus [" +
				"code: " + code + ", " +
				"message: " + message +
				"]";
	}

	/**
	 * Get status code.
	 * @return status code
	 */
	public int getCode() {
		return code;
	}

	@Override
	protected int getVersion() {
		// readObject ignores the version it receives, so any change to the field layout needs a
		// matching read path keyed on this value.
		return 0;
	}

	@Override
	protected void readObject(int version, ByteReader ois) {
		// Read order must mirror writeObject exactly: the int code first, then the message string.
		code = ois.readInt();
		message = ois.readString();
	}
	
	@Override
	protected void writeObject(ByteWriter oos) {
		oos.writeInt(code);
		oos.writeString(message);
	}

	/**
	 * Static method for original code and message handling.
	 * @param code original code
	 * @return message for this server error code
	 */
	public static String messageFor(int code) {
		switch (code) {
			case LOCUS_STORE_UNDER_MAINTANENCE:
				return "locus_store_under_maintenance";
			case VOUCHER_CODE_INVALID:
				return "voucher_code_invalid";
			case VOUCHER_CODE_CONSUMED:
				return "voucher_code_consumed";
			// Code 92 has no named constant but still maps to its own key.
			case 92:
				return "map_download_limit_reached_03";
			case MAX_AMOUNT_OF_DEVICES_REACHED:
				return "server_code_max_amount_of_devices_reached";
			case GOOGLE_PURCHASE_DUPLICATED:
			case GOOGLE_PURCHASE_FROM_AMAZON_DUPLICATED:
			case TRANSACTION_ALREADY_HANDLED:
			case DEVICE_FINGERPRINT_INVALID:
			case DEVICE_FINGERPRINT_DOES_NOT_MATCH:
			case PROFILE_NOT_FOUND:
			case GEOCACHING_IMPORT_NOT_FOUND:
				// These codes give an empty string rather than falling through to the default
				// unknown key.
				return "";
			case GEOCACHING_IMPORT_WRONG_EMAIL:
				return "device_still_used";
			default:
				return "unknown_problem";
		}
	}
}
