package uk.org.cyronix.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * A frame that stores its location and size in the preferences and exits the application when closed.
 */
public abstract class ApplicationFrame extends JFrame implements WindowListener  {
    private static final String FRAME_HEIGHT = "FRAME_HEIGHT"; //$NON-NLS-1$
    private static final String FRAME_WIDTH = "FRAME_WIDTH"; //$NON-NLS-1$
    private static final String FRAME_X = "FRAME_X"; //$NON-NLS-1$
    private static final String FRAME_Y = "FRAME_Y"; //$NON-NLS-1$
    
    /**
     * The frame listens to its own window events, so closing it saves the settings and exits.
     */
    public ApplicationFrame(String aTitle) throws HeadlessException {
        super(aTitle);
        
        addWindowListener(this);
    }
    
    /**
     * Must be called after construction. Components are added and packed first, so the packed
     * bounds serve as defaults when no settings are saved yet.
     */
    public void initialise() {
        addComponents();
        
        pack();
        
        loadConfig();
    }
    
    private Preferences getPreferences() {
        // getClass() is the runtime subclass. Each subclass's package therefore gets its own
        // preferences node.
        return Preferences.userNodeForPackage(getClass());
    }
    
    private void loadConfig() {
        Preferences preferences = getPreferences();
        
        int x = preferences.getInt(FRAME_X, getX());
        int y = preferences.getInt(FRAME_Y, getY());
        setLocation(x, y);
        
        int width = preferences.getInt(FRAME_WIDTH, getWidth());
        int height = preferences.getInt(FRAME_HEIGHT, getHeight());
        setSize(width, height);
        
        // The subclass hook runs after the frame's bounds have been restored.
        loadConfiguration(preferences);
    }
    
    protected abstract void loadConfiguration(Preferences aPreferences);
    protected abstract void addComponents();
    
    private void saveConfig() {
        Preferences preferences = getPreferences();
        
        // These keys must match the ones read in loadConfig.
        preferences.putInt(FRAME_X, getX());
        preferences.putInt(FRAME_Y, getY());
        preferences.putInt(FRAME_WIDTH, getWidth());
        preferences.putInt(FRAME_HEIGHT, getHeight());
        
        saveConfiguration(preferences);
    }
    
    protected abstract void saveConfiguration(Preferences aPreferences);

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    @Override
    public void windowActivated(WindowEvent aEvent) {
        
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    @Override
    public void windowClosed(WindowEvent aEvent) {
        
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    @Override
    public void windowClosing(WindowEvent aEvent) {
        // Settings are saved before close() and System.exit. Nothing after System.exit runs.
        saveConfig();
        
        close();
        
        System.exit(0);
    }

    /**
     * Called after the config has been saved but before the application exits.
     */
    protected abstract void close();
    
    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    @Override
    public void windowDeactivated(WindowEvent aEvent) {
        
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    @Override
    public void windowDeiconified(WindowEvent aEvent) {
        
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    @Override
    public void windowIconified(WindowEvent aEvent) {
        
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    @Override
    public void windowOpened(WindowEvent aEvent) {
        
    }
    
    /**
     * Sets a container and all contained components enabled or disabled.
     * 
     * @param aContainer The container to operate on
     * @param aEnabled True to set enabled, false to set disabled
     */
    protected void setEnabledTree(Container aContainer, boolean aEnabled) {
        // The container itself is set too, and nested containers are handled by recursion. Only
        // non-Container components reach the else branch.
        aContainer.setEnabled(aEnabled);
        
        for(Component component : aContainer.getComponents()) {
            if(component instanceof Container) {
                setEnabledTree((Container)component, aEnabled);
            }
            else {
                component.setEnabled(aEnabled);
            }
        }
        
    }
}
