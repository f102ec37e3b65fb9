package lk.ideahub.framework.android.common;

/**
 * Thrown by the DbHelper methods that work on the caller's open connection. Unchecked, as those
 * methods declare no throws clause.
 */
public class DatabaseException extends RuntimeException {

	public DatabaseException(String message) {
		super(message);
	}
}
