package uk.org.cyronix.util;

/**
 * This is a very simple utility, which determines the underling OS.
 */

public enum OSInfo {

    /** Window operating systems */
    WINDOWS,
    /** Linux operating systems */
    LINUX,
    /** Solaris operating systems */
    SOLARIS,
    /** MAc operating systems */
    MAC,
    /** BSD operating systems */
    BSD,
    /** UNIX operating systems */
    UNIX,
    /** Another operatiing system */
    OTHER;

    /**
     * The operating system found when the class was loaded.
     */
    private static OSInfo os;

    /**
     * Checks for the used operating system and sets the static field
     * <code>os</code> to the relevant {@link OSInfo}.
     */
    static {
        /** Sets <code>osName</code> to the OS name: "os.name" */
        String osName = System.getProperty("os.name"); //$NON-NLS-1$

        // The order of the checks matters, and the first match wins. "windows", "linux", "bsd",
        // "unix" and "mac" are matched case-insensitively anywhere in the name. Solaris needs an
        // exact, case-sensitive name.
        if (osName.toLowerCase().contains("windows")) { //$NON-NLS-1$
            os = WINDOWS;
        } else if (osName.toLowerCase().contains("linux")) { //$NON-NLS-1$
            os = LINUX;
        } else if (osName.equals("Solaris") || osName.equals("SunOS")) { //$NON-NLS-1$ //$NON-NLS-2$
            os = SOLARIS;
        } else if (osName.toLowerCase().contains("bsd")) { //$NON-NLS-1$
            os = BSD;
        } else if (osName.toLowerCase().contains("unix")) { //$NON-NLS-1$
            os = UNIX;
        } else if (osName.toLowerCase().contains("mac")) { //$NON-NLS-1$
            os = MAC;

        } else {
            os = OTHER;
        }
    }

    /**
     * Will be called to retrieve the determined OS.
     * @return The found OS.
     */
    public static OSInfo getOS() {
        // The value is fixed once, when the class is loaded.
        return os;
    }

}
