package uk.org.cyronix.digifly;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The user-visible texts, read from messages.properties beside this class. A missing key shows as
 * !key!.
 */
public class Messages {
	private static final String BUNDLE_NAME = "uk.org.cyronix.digifly.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
