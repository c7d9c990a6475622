/*
 * Backs a Swing table of flights, one row per flight, each wrapped in a SelectableFlight that adds
 * a check-box flag which starts out selected. Column indexes are the ordinals of the Columns enum,
 * so getColumnName, getColumnClass, getValueAt, isCellEditable and setValueAt all turn an index
 * into a column through Columns.values() or ordinal(). Only the check-box column can be edited.
 * Its edits set a row's flag, and selectAll, selectNone and deleteSelected act on all the flags at
 * once. Adding a row, bulk selection and deletion fire table events so attached views redraw.
 */
package uk.org.cyronix.digifly;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * This class is the table model for the flights table - stores information about flights.
 *  It also provides method to find out whether or not a flight has been selected.
 */
public class FlightsTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * The column indices.
     */
    public static enum Columns {
        /**
         * Declaration order is the column order shown in the table; this first column has an empty
         * header.
         */
        CHECKS_COLOUMN(""), //$NON-NLS-1$
        TAKEOFF_COLUMN(Messages.getString("FlightsTableModel.Rakeoff")), //$NON-NLS-1$
        DURATION_COLUMN(Messages.getString("FlightsTableModel.Duration")), //$NON-NLS-1$
        VAR_MIN_COLUMN(Messages.getString("FlightsTableModel.VarMin")), //$NON-NLS-1$
        VAR_MAX_COLUMN(Messages.getString("FlightsTableModel.VarMax")), //$NON-NLS-1$
        ALT_MIN_COLUMN(Messages.getString("FlightsTableModel.AltMin")), //$NON-NLS-1$
        ALT_MAX_COLUMN(Messages.getString("FlightsTableModel.AltMax")), //$NON-NLS-1$
        ANE_MIN_COLUMN(Messages.getString("FlightsTableModel.AneMin")), //$NON-NLS-1$
        ANE_MAX_COLUMN(Messages.getString("FlightsTableModel.AneMax")), //$NON-NLS-1$
        ALTI_GAIN_COLUMN(Messages.getString("FlightsTableModel.AltGain")); //$NON-NLS-1$
        
        /**
         * Header text, resolved from the message bundle once, when the enum constants are created.
         */
        private String name;
        
        private Columns(String aName) {
            name = aName;
        }
        
        public String getName() {
            return name;
        }
    }
    
    /**
     * This class is used as the data in the table model. It provides the functionality to find out
     *  whether an item is selected or not.
     *
     */
    class SelectableFlight {
        private final Flight flight;
        private boolean selected;
        
        public SelectableFlight(Flight aFlight) {
            flight = aFlight;
            // New rows start selected, so a freshly added flight is removed by deleteSelected
            // unless it is unticked first.
            selected = true;
        }
        
        /**
         * Override equals so as we can use {@link List#contains(Object)}
         */
        @Override
        public boolean equals(Object aThat) {
            // Matches either a bare Flight or another wrapper by comparing the wrapped flights, so
            // the selected flag plays no part in equality.
            boolean result = false;
            
            if(aThat instanceof Flight) {
                result = flight.equals(aThat);
            }
            else if(aThat instanceof SelectableFlight) {
                final SelectableFlight that = (SelectableFlight)aThat;
                
                result = flight.equals(that.flight);
            }
            
            return result;
        }
    }
    
    /**
     * Row index equals list index, in insertion order.
     */
    private List<SelectableFlight> flights = new ArrayList<SelectableFlight>();
    
    public List<Flight> getFlights() {
        // Returns a new list of every wrapped flight in row order, selected or not; adding to or
        // removing from it leaves the table unchanged.
        List<Flight> flightsToReturn = new ArrayList<Flight>();
        
        for(SelectableFlight flight : flights) {
            flightsToReturn.add(flight.flight);
        }
        
        return flightsToReturn;
    }
    
    @Override
    public int getColumnCount() {
        return Columns.values().length;
    }

    @Override
    public int getRowCount() {
        return flights.size();
    }
    
    @Override
    public String getColumnName(int aColumnIndex) {
        return Columns.values()[aColumnIndex].getName();
    }

    @Override
    public Class<?> getColumnClass(int aColumnIndex) {
        // Reporting Boolean for the first column lets JTable use its check-box renderer and editor
        // there.
        switch (Columns.values()[aColumnIndex]) {
        case CHECKS_COLOUMN:
            return Boolean.class;

        default:
            return Object.class;
        }
    }
    
    @Override
    public Object getValueAt(int aRowIndex, int aColumnIndex) {
        // A row outside 0 to size - 1 throws IndexOutOfBoundsException.
        final SelectableFlight flight = flights.get(aRowIndex);
        
        switch (Columns.values()[aColumnIndex]) {
        case CHECKS_COLOUMN:
            return flight.selected;

        case TAKEOFF_COLUMN:
            // Formats the takeoff time with the default locale's date-time style.
            return DateFormat.getDateTimeInstance().format(flight.flight.getTakeoff().getTime());

        case DURATION_COLUMN:
            return flight.flight.getDurationString();

        case VAR_MIN_COLUMN:
            // Returned as a Float divided by ten, so -13 becomes -1.3.
            return flight.flight.getVMin() / 10.0f;

        case VAR_MAX_COLUMN:
            return flight.flight.getVMax() / 10.0f;

        case ALT_MIN_COLUMN:
            return flight.flight.getAltMin();

        case ALT_MAX_COLUMN:
            return flight.flight.getAltMax();

        case ANE_MIN_COLUMN:
            return flight.flight.getAnnMin();

        case ANE_MAX_COLUMN:
            return flight.flight.getAnnMax();
            
        case ALTI_GAIN_COLUMN:
            return flight.flight.getAltGain();

        // Not reached while every Columns constant has a case above.
        default:
            return null;
        }
    }
    
    public void addFlight(Flight aFlight) {
        flights.add(new SelectableFlight(aFlight));
        // The new row is the last one, so adding a third flight fires an insert for rows 2 to 2.
        fireTableRowsInserted(flights.size() - 1, flights.size() - 1);
    }
    
    @Override
    public boolean isCellEditable(int aRowIndex, int aColumnIndex) {
        // Only the check-box column's ordinal, 0, is editable.
        return aColumnIndex == Columns.CHECKS_COLOUMN.ordinal();
    }
    
    @Override
    public void setValueAt(Object aValue, int aRowIndex, int aColumnIndex) {
        if(aColumnIndex == Columns.CHECKS_COLOUMN.ordinal()) {
            flights.get(aRowIndex).selected = (Boolean)aValue;
        }
        else {
            // Other columns go to AbstractTableModel's setValueAt, which does nothing.
            super.setValueAt(aValue, aRowIndex, aColumnIndex);
        }
    }
    
    /**
     * Uses the "equals" method of the selectable flight.
     *  
     * @see uk.org.cyronix.digifly.FlightsTableModel.SelectableFlight#equals(Object)
     */
    public boolean contains(Flight aFlight) {
        // ArrayList.contains calls equals on this new wrapper against each row, so a flight equal
        // in all fields to a listed one is found whatever its selection state.
        return flights.contains(new SelectableFlight(aFlight));
    }
    
    public void selectNone() {
        for(SelectableFlight flight : flights) {
            flight.selected = false;
        }
        
        // Every row's check box may have changed, so the whole table is refreshed.
        fireTableDataChanged();
    }
    
    public void selectAll() {
        for(SelectableFlight flight : flights) {
            flight.selected = true;
        }
        
        fireTableDataChanged();
    }

    public void deleteSelected() {
        // Removing through the iterator lets the list shrink while it is being walked, without a
        // ConcurrentModificationException.
        for(Iterator<SelectableFlight> it = flights.iterator(); it.hasNext();) {
            SelectableFlight flight = it.next();
            if(flight.selected) {
                it.remove();
            }
        }
        
        // Any number of rows, in any places, may have gone, so a full data-changed event is fired
        // instead of per-row deletions.
        fireTableDataChanged();
    }
}
