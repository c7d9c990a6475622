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
        /** Sets <code>com_Name</code> to the OS name: "os.name" */
        String com_Name = System.getProperty("os.name"); //$NON-NLS-1$

        // The order of the checks matters, and the first match wins. "windows", "linux", "bsd",
        // "unix" and "mac" are matched case-insensitively anywhere in the name. Solaris needs an
        // exact, case-sensitive name.
        if (com_Name.toLowerCase().contains("windows")) { //$NON-NLS-1$
            os = WINDOWS;
        } else if (com_Name.toLowerCase().contains("linux")) { //$NON-NLS-1$
            os = LINUX;
        } else if (com_Name.equals("Solaris") || com_Name.equals("SunOS")) { //$NON-NLS-1$ //$NON-NLS-2$
            os = SOLARIS;
        } else if (com_Name.toLowerCase().contains("bsd")) { //$NON-NLS-1$
            os = BSD;
        } else if (com_Name.toLowerCase().contains("unix")) { //$NON-NLS-1$
            os = UNIX;
        } else if (com_Name.toLowerCase().contains("mac")) { //$NON-NLS-1$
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
