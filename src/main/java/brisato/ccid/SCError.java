/*
 * Defines the integer status codes that reader operations report, and turns a code into a short
 * English message; both helpers look only at the low byte of a code, so higher bits never change
 * the result.
 */
package brisato.ccid;

public final class SCError {

	public static final int	READER_SUCCESSFUL = 0;
	public static final int	READER_TRANSMIT_ERROR = 1;
	public static final int	READER_CMD_FAIL = 2;
	public static final int	READER_CMD_BUSY = 3;
	
	public static final int	READER_NOT_SUPPORT = 4;
	public static final int	READER_NO_CARD = 5;
	
	public static final int	READER_MEM_ERROR = 6;
	public static final int	READER_TIMEOUT = 7;
	
	public static final int	READER_INVALID_PARAMETER = 8;
	public static final int	READER_NOT_INITIALED = 9;
	/**
	 * Keeps the low eight bits of a code; it is a mask, not a status.
	 */
	public static final int	STATUS_MASK = 0xFF;
	
	/**
	 * Codes resume at 0x10 after a gap, so the values 0x0A to 0x0F have no name and map to "Other
	 * Errors".
	 */
	public static final int	READER_PBOC_FAIL = 0x10;
	public static final int	READER_CARD_INACTIVE = 0x11;
	public static final int	READER_CARD_LOCKED = 0x12;
	public static final int	READER_DEV_ERR = 0x13;




	/**
	 * Drops every bit above the low byte, for example 0x1205 becomes 0x05, which is
	 * READER_NO_CARD.
	 */
	public static int maskStatus(int code){
		return (code&STATUS_MASK);
	}


	/**
	 * Never returns null, because every masked value reaches either a named case or the default.
	 */
	public static final String errorCode2String(int code){
		String msg = null;
		int error_code = maskStatus(code);
		switch(error_code){
		case READER_SUCCESSFUL:
			msg = new String("Successful");
			break;
		case READER_TRANSMIT_ERROR:
			msg = new String("Transmit Error");
			break;
		case READER_CMD_FAIL:
			msg = new String("CMD Fail");
			break;
		case READER_CMD_BUSY:
			msg= new String("CMD Busy");
			break;
		case READER_NOT_SUPPORT:
			msg = new String("Not Support");
			break;
		case READER_NO_CARD:
			msg = new String("Card Absent");
			break;
		case READER_MEM_ERROR:
			msg = new String("memory error");
			break;
		case READER_TIMEOUT:
			msg = new String("Timeout");
			break;
		case READER_INVALID_PARAMETER:
			msg = new String("Invalid Parameter");
			break;
		case READER_NOT_INITIALED:
			msg = new String("Not Initialed");
			break;
		case READER_PBOC_FAIL:
			msg = new String("PBOC Fail");
			break;
		case READER_CARD_INACTIVE:
			msg = new String("Card is under inactive state");
			break;
		case READER_CARD_LOCKED:
			msg = new String("Card is Locked");
			break;
		case READER_DEV_ERR:
			msg = new String("Device Error");
			break;
		// Any low byte without a name, such as 0x20 or 0xFF, ends up here.
		default:
			msg = new String("Other Errors");
			break;

		}

		return msg;
	}
}
