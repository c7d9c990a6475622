/*
 * Measures and places components by one rule. preferredLayoutSize adds up the visible preferred
 * heights and gaps and takes the widest preferred width. layoutContainer gives each visible
 * component that same height but stretches it to the container's inner width. No per-component
 * state is kept, so the add and remove callbacks have nothing to do.
 */
package uk.org.cyronix.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks a container's visible components top to bottom, each at its preferred height and the
 * container's full width, with a fixed gap between them.
 */
public class VerticalFlowLayout implements LayoutManager {
    private final int gap;
    
    public VerticalFlowLayout(int aGap) {
        gap = aGap;
    }

    @Override
    public void addLayoutComponent(String aName, Component aComponent) {
        
    }

    @Override
    public void removeLayoutComponent(Component aComponent) {
        
    }

    @Override
    public Dimension preferredLayoutSize(Container aParent) {
        Insets insets = aParent.getInsets();
        int width = 0;
        int height = 0;
        
        for(Component component : aParent.getComponents()) {
            if(component.isVisible()) {
                Dimension size = component.getPreferredSize();
                width = Math.max(width, size.width);
                height += size.height + gap;
            }
        }
        // The gap goes between components, not after the last one.
        if(height > 0) {
            // With visible heights 20, 30 and 10 and a gap of 5, the loop gives 75, and removing
            // the trailing gap leaves 70; with nothing visible the height stays 0 and no gap is
            // subtracted.
            height -= gap;
        }
        
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container aParent) {
        // No smaller size is reported, so the container has nothing to shrink to below the full
        // preferred heights.
        return preferredLayoutSize(aParent);
    }

    @Override
    public void layoutContainer(Container aParent) {
        Insets insets = aParent.getInsets();
        int width = aParent.getWidth() - insets.left - insets.right;
        int y = insets.top;
        
        for(Component component : aParent.getComponents()) {
            if(component.isVisible()) {
                int height = component.getPreferredSize().height;
                // Components that run past the container's bottom are still placed there, at full
                // preferred height, not shrunk.
                component.setBounds(insets.left, y, width, height);
                y += height + gap;
            }
        }
    }
}
