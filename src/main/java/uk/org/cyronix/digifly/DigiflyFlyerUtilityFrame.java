/*
 * Builds a Swing window for a Digifly vario. The user picks a COM port number, connects, reads the
 * device details and flights, and can set the pilot name or clear the device. A single
 * DigiflyDownloader held in downloader is the connection state, with null meaning disconnected,
 * and the device buttons are enabled only after a successful connect. Downloads and clears run on
 * worker threads whose progress and messages are passed back to the event dispatch thread before
 * any component is touched. Flights gathered in FlightsTableModel can be exported to CSV and are
 * kept between runs in a binary flight store, next to the port number and last export folder kept
 * in Preferences.
 */
package uk.org.cyronix.digifly;

import com.csvreader.CsvWriter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.MaskFormatter;

import uk.org.cyronix.util.ApplicationFrame;
import uk.org.cyronix.util.OSInfo;
import uk.org.cyronix.util.VerticalFlowLayout;

public class DigiflyFlyerUtilityFrame extends ApplicationFrame {
	/**
	 * Preferences keys for the spinner's port number and for the absolute path of the folder last
	 * exported to.
	 */
	private static final String COM_PORT_KEY = "COM_PORT";
	private static final String LAST_EXPORT_KEY = "LAST_EXPORT";
	private static final int COMPONENT_SPACING = 3;
	private static final String CONNECT_BUTTON_CAPTION = Messages.getString("DigiflyFlyerUtilityFrame.Connect");
	private static final String DISCONNECT_BUTTON_CAPTION = Messages.getString("DigiflyFlyerUtilityFrame.Disconnect");
	private static final long serialVersionUID = 1L;

	private JPanel flightsPanel;
	private SpinnerModel comPortNumberModel;
	private JButton connectButton;
	private JLabel makeLabel;
	private JLabel modelLabel;
	private JTextField pilotNameField;
	private JButton setPilotNameButton;
	private FlightsTableModel flightsTableModel;
	private JTable flightsTable;
	/**
	 * Open device connection; null means disconnected, and connectToggle uses that to decide
	 * whether to connect or disconnect.
	 */
	private DigiflyDownloader downloader;
	private JProgressBar downloadProgressBar;
	private JLabel downloadProgressLabel;
	private JLabel firmwareLabel;
	private JLabel serialNumberLabel;
	/**
	 * Folder of the last CSV export, used as the file chooser's starting folder and saved under
	 * LAST_EXPORT_KEY; null until an export happens or one is loaded.
	 */
	private File lastExportDirectory;
	private JButton clearVarioButton;
	private JButton downloadButton;
	
	public DigiflyFlyerUtilityFrame() throws HeadlessException {
		super(Messages.getString("DigiflyFlyerUtilityFrame.Title"));
	}

	public static void main(String[] args) {
		// Construction and initialise run on the event dispatch thread, where Swing components
		// must be created.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DigiflyFlyerUtilityFrame frame = new DigiflyFlyerUtilityFrame();
				frame.initialise();
				frame.setVisible(true);
			}
		});
	}

	@Override
	protected void addComponents() {
		JPanel mainPanel = new JPanel(new BorderLayout(COMPONENT_SPACING, COMPONENT_SPACING));
		
		JPanel connectionPanel = createConnectionPanel();
		mainPanel.add(connectionPanel, BorderLayout.WEST);

		flightsPanel = createFlightsPanel();
		mainPanel.add(flightsPanel, BorderLayout.CENTER);
		
		getContentPane().add(mainPanel);
		
		// Download, set pilot name and clear need a connection, so they start disabled; export and
		// the selection buttons act only on the table and stay enabled.
		setVarioButtonsEnabled(false);
	}


	private void setVarioButtonsEnabled(boolean enable) {
		downloadButton.setEnabled(enable);
		setPilotNameButton.setEnabled(enable);
		clearVarioButton.setEnabled(enable);
	}

	private JPanel createFlightsPanel() {
		JPanel flightsPanel = new JPanel(new BorderLayout(COMPONENT_SPACING, COMPONENT_SPACING));
		flightsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("DigiflyFlyerUtilityFrame.Flights")));
		
		// One model instance holds both downloaded and stored flights; export, save and the
		// selection buttons all read or change it.
		flightsTableModel = new FlightsTableModel();
		flightsTable = new JTable(flightsTableModel);
		flightsPanel.add(new JScrollPane(flightsTable));
		
		flightsPanel.add(createFlightPanelButtons(), BorderLayout.SOUTH);
		
		return flightsPanel;
	}


	private JPanel createFlightPanelButtons() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, COMPONENT_SPACING, COMPONENT_SPACING));
		
		JButton exportButton = new JButton(Messages.getString("DigiflyFlyerUtilityFrame.Export"));
		exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	DigiflyFlyerUtilityFrame.this.export();
            }
        });
		buttons.add(exportButton);

		JButton deleteSelectedButton = new JButton(Messages.getString("DigiflyFlyerUtilityFrame.DeleteSelected"));
		deleteSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	DigiflyFlyerUtilityFrame.this.deleteSelectedFlights();
            }
        });
		buttons.add(deleteSelectedButton);

		JButton selectAllButton = new JButton(Messages.getString("DigiflyFlyerUtilityFrame.SelectAll"));
		selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	DigiflyFlyerUtilityFrame.this.selectAllFlights();
            }
        });
		buttons.add(selectAllButton);

		JButton selectNoneButton = new JButton(Messages.getString("DigiflyFlyerUtilityFrame.SelectNone"));
		selectNoneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	DigiflyFlyerUtilityFrame.this.selectNoFlights();
            }
        });
		buttons.add(selectNoneButton);

		clearVarioButton = new JButton(Messages.getString("DigiflyFlyerUtilityFrame.ClearVaio"));
		clearVarioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	DigiflyFlyerUtilityFrame.this.clearVario();
            }
        });
		buttons.add(clearVarioButton);

		downloadButton = new JButton(Messages.getString("DigiflyFlyerUtilityFrame.Download"));
		downloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	DigiflyFlyerUtilityFrame.this.downloadFlights();
            }
        });
		buttons.add(downloadButton);
		
		downloadProgressBar = new JProgressBar();
		buttons.add(downloadProgressBar);
		downloadProgressLabel = new JLabel(" "); //$NON-NLS-1$
		buttons.add(downloadProgressLabel);
		
		return buttons;
	}

	private JPanel createConnectionPanel() {
		JPanel connectionPanel = new JPanel(new VerticalFlowLayout(COMPONENT_SPACING));
		
		JPanel comPortSelectionPanel = createComPortSelectionPanel();
		connectionPanel.add(comPortSelectionPanel);
		
		JPanel varioInfoPanel = createVarioInfoPanel();
		connectionPanel.add(varioInfoPanel);
		
		return connectionPanel;
	}


	private JPanel createVarioInfoPanel() {
		JPanel varioInfoPanel = new JPanel(new BorderLayout(COMPONENT_SPACING, COMPONENT_SPACING));
		varioInfoPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("DigiflyFlyerUtilityFrame.VarioInfo")));
		
		JPanel left = new JPanel(new VerticalFlowLayout(COMPONENT_SPACING));
		JPanel right = new JPanel(new VerticalFlowLayout(COMPONENT_SPACING));

		left.add(new JLabel(Messages.getString("DigiflyFlyerUtilityFrame.Make"))); //$NON-NLS-1$
		makeLabel = new JLabel(" "); //$NON-NLS-1$
		right.add(makeLabel);

		left.add(new JLabel(Messages.getString("DigiflyFlyerUtilityFrame.Model"))); //$NON-NLS-1$
		modelLabel = new JLabel(" "); //$NON-NLS-1$
		right.add(modelLabel);
		
		left.add(new JLabel(Messages.getString("DigiflyFlyerUtilityFrame.Firmware"))); //$NON-NLS-1$
		firmwareLabel = new JLabel(" "); //$NON-NLS-1$
		right.add(firmwareLabel);

		left.add(new JLabel(Messages.getString("DigiflyFlyerUtilityFrame.SerialNo"))); //$NON-NLS-1$
		serialNumberLabel = new JLabel(" "); //$NON-NLS-1$
		right.add(serialNumberLabel);
		
		left.add(new JLabel(Messages.getString("DigiflyFlyerUtilityFrame.PilotName"))); //$NON-NLS-1$
		// The mask of six '*' placeholders accepts any character in each of six positions.
		pilotNameField = new JFormattedTextField(getPilotNameFormatter());
		right.add(pilotNameField);
		
		setPilotNameButton = new JButton(Messages.getString("DigiflyFlyerUtilityFrame.Set"));
		setPilotNameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPilotName();	
			}
		});
		right.add(setPilotNameButton);
		
		varioInfoPanel.add(left, BorderLayout.WEST);
		varioInfoPanel.add(right, BorderLayout.CENTER);
		return varioInfoPanel;
	}


	private JFormattedTextField.AbstractFormatter getPilotNameFormatter() {
		try {
			return new MaskFormatter("******");
		} catch (ParseException e) {
			// Exit follows the error report; System.exit does not return normally, so the null is
			// unreachable at run time.
			showError("Error creating pilot name field", e);
			System.exit(0);
			return null;
		}
	}

	private JPanel createComPortSelectionPanel() {
		JPanel comPortSelectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, COMPONENT_SPACING, COMPONENT_SPACING));
		
		comPortSelectionPanel.add(new JLabel(Messages.getString("DigiflyFlyerUtilityFrame.ComPort"))); //$NON-NLS-1$
		// Port numbers 0 to 255 in steps of 1, starting at 1; the values are Integers, which
		// connect and saveConfiguration rely on when they cast getValue.
		comPortNumberModel = new SpinnerNumberModel(1, 0, 255, 1);
		JSpinner comPortNumberSpinner = new JSpinner(comPortNumberModel);
		comPortSelectionPanel.add(comPortNumberSpinner);
		
		connectButton = new JButton(CONNECT_BUTTON_CAPTION);
		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				connectToggle();
			}
		});
		comPortSelectionPanel.add(connectButton);
		
		return comPortSelectionPanel;
	}

	protected void setPilotName() {
		try {
			// Reachable only while connected, since the Set button is enabled only after a
			// successful connect.
			downloader.setPilotName(pilotNameField.getText());
		}
		catch (DigiflyException e) {
			showError(Messages.getString("DigiflyFlyerUtilityFrame.ErrorSettingPilotName"), e);
		}
	}

	protected void connectToggle() {
		// A failed connect leaves downloader null and the caption and buttons unchanged, so the
		// user can change the port and try again.
		if (downloader == null) {
			if (connect()) {
				connectButton.setText(DISCONNECT_BUTTON_CAPTION);
				setVarioButtonsEnabled(true);
				// Device details are read right here on the calling thread, unlike flights, which
				// load on a worker thread.
				downloadVarioInfo();
			}
		}
		else {
			disconnect();
			connectButton.setText(CONNECT_BUTTON_CAPTION);
			setVarioButtonsEnabled(false);
		}
	}

	private void downloadVarioInfo() {
		makeLabel.setText(downloader.getMake());
		modelLabel.setText(downloader.getModel());
		firmwareLabel.setText(downloader.getFirmware());
		serialNumberLabel.setText(downloader.getSerialNumber());
		pilotNameField.setText(downloader.getPilotName());
	}

	private void disconnect() {
		if (downloader != null) {
			try {
				downloader.close();
			} catch (DigiflyException e) {
				showError(Messages.getString("DigiflyFlyerUtilityFrame.ErrorDisconnecting"), e);
			}
			// Cleared even when close fails, so the next toggle opens a fresh connection rather
			// than reusing a broken one.
			downloader = null;
		}
	}

	private boolean connect() {
		if (downloader != null) {
			disconnect();
		}
		try {
			// The spinner value is read at connect time; for example, a spinner showing 3 opens
			// port number 3. If the constructor throws, downloader keeps its null value.
			downloader = new DigiflyDownloader((Integer) comPortNumberModel.getValue());
			return true;
		} catch (DigiflyException e) {
			showError(Messages.getString("DigiflyFlyerUtilityFrame.ErrorConnecting"), e);
			return false;
		}
	}
	
	protected void downloadFlights() {
		// The transfer runs off the event dispatch thread so the window stays responsive; only
		// progress and the result list are handed back to it.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					final List<Flight> flights = doDownloadFlights();
					// The empty-list message is queued before addFlights, which still runs and
					// sets the label to zero flights downloaded.
					if (flights.size() == 0) {
						showMessage(Messages.getString("DigiflyFlyerUtilityFrame.NoFlights"));
					}
					// Table model changes must happen on the event dispatch thread, hence the
					// hand-off of the finished list.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							addFlights(flights);
						}
					});
				} catch (DigiflyException e) {
					showError(Messages.getString("DigiflyFlyerUtilityFrame.ErrorDownloading"), e);
				}
			}
		});
		thread.start();
	}

	private void addFlights(List<Flight> flights) {
		// The count covers every flight received, including any skipped below as already present.
		downloadProgressLabel.setText(String.format(Messages.getString("DigiflyFlyerUtilityFrame.FlightsDownloaded"), flights.size()));
		for (Flight flight : flights) {
			// Flights that the model's contains reports as present are skipped, so repeating a
			// download adds no second row for them.
			if (!flightsTableModel.contains(flight)) {
				flightsTableModel.addFlight(flight);
			}
		}
	}


	protected void clearVario() {
		// Clearing runs on a worker thread like downloading and shares its progress bar and label;
		// the success message appears only if clearFlights returns without throwing.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					doClearVario();
					showMessage(Messages.getString("DigiflyFlyerUtilityFrame.FlightsCleared"));
				} catch (DigiflyException e) {
					showError(Messages.getString("DigiflyFlyerUtilityFrame.ErrorClearing"), e);
				}
			}
		});
		thread.start();
	}

	
	protected void doClearVario() throws DigiflyException {
		// The callback keeps the latest maximum and value and redraws from them; for example,
		// setMax(20) then setValue(5) sets the bar to 5 of 20 and formats the label with 5 then
		// 20.
		downloader.clearFlights(new DigiflyDownloader.IDownloaderProgress() {
			int max = 0;
			int value = 0;
			
			public void setMax(int max) {
				this.max = max;
				update();
			}
			
			private void update() {
				// When called from the worker, update re-posts itself to the event dispatch
				// thread; the re-posted call reads max and value when it runs, so it shows the
				// latest pair, not the pair at the time it was queued.
				if (SwingUtilities.isEventDispatchThread()) {
					downloadProgressBar.setMaximum(max);
					downloadProgressBar.setValue(value);
					downloadProgressLabel.setText(String.format(Messages.getString("DigiflyFlyerUtilityFrame.ClearingFlights"), value, max));
				}
				else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							update();
						}
					});
				}
			}

			public void setValue(int value) {
				this.value = value;
				update();
			}
		});
	}

	protected void selectNoFlights() {
		flightsTableModel.selectNone();	
	}

	protected void selectAllFlights() {
		flightsTableModel.selectAll();
	}

	protected void deleteSelectedFlights() {
		flightsTableModel.deleteSelected();		
	}

	protected void export() {
		JFileChooser chooser = new JFileChooser();
		if (lastExportDirectory != null) {
			chooser.setCurrentDirectory(lastExportDirectory);
		}
		chooser.setFileFilter(new FileNameExtensionFilter(Messages.getString("DigiflyFlyerUtilityFrame.CSVFile"), "csv")); //$NON-NLS-1$ //$NON-NLS-2$
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File selectedFile = chooser.getSelectedFile();
			// Appends the extension when it is missing, comparing case-insensitively: 'log'
			// becomes 'log.csv', while 'DATA.CSV' is kept as it is.
			if (!selectedFile.getPath().toLowerCase(Locale.ENGLISH).endsWith(".csv")) //$NON-NLS-1$
				selectedFile = new File(selectedFile.getPath() + ".csv"); //$NON-NLS-1$
			export(selectedFile);
			// Remembered even when writing fails, since export(File) reports its own errors and
			// does not throw.
			lastExportDirectory = selectedFile.getParentFile();
		}
	}

	private void export(File selectedFile) {
		CsvWriter writer = new CsvWriter(selectedFile.getAbsolutePath());
		// The header order fixes the column order of every data row below, whose array is sized
		// from titles.length.
		String[] titles = new String[] {Messages.getString("DigiflyFlyerUtilityFrame.Takeoff"), Messages.getString("DigiflyFlyerUtilityFrame.Duration"), Messages.getString("DigiflyFlyerUtilityFrame.VarioMin"), Messages.getString("DigiflyFlyerUtilityFrame.VarioMax"), Messages.getString("DigiflyFlyerUtilityFrame.AltimeterMin"), Messages.getString("DigiflyFlyerUtilityFrame.AltimeterMax"), Messages.getString("DigiflyFlyerUtilityFrame.AnemometerMin"), Messages.getString("DigiflyFlyerUtilityFrame.AnemometerMax"), Messages.getString("DigiflyFlyerUtilityFrame.AlimeterGain")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		try {
			writer.writeRecord(titles);
			for (Flight flight : flightsTableModel.getFlights()) {
				String[] values = new String[titles.length];
				// Takeoff uses the default locale's date and time style, so the text differs
				// between machines with different locales.
				values[0] = SimpleDateFormat.getDateTimeInstance().format(flight.getTakeoff().getTime());
				values[1] = flight.getDurationString();
				// Vario readings are held in tenths; for example, a raw 25 is written as 2.5 and a
				// raw -13 as -1.3.
				values[2] = Float.toString(flight.getVMin()/10.0f);
				values[3] = Float.toString(flight.getVMax()/10.0f);
				values[4] = Integer.toString(flight.getAltMin());
				values[5] = Integer.toString(flight.getAltMax());
				values[6] = Integer.toString(flight.getAnnMin());
				values[7] = Integer.toString(flight.getAnnMax());
				values[8] = Integer.toString(flight.getAltGain());
				writer.writeRecord(values);
			}
		} catch (IOException e) {
			showError(Messages.getString("DigiflyFlyerUtilityFrame.ErrorExporting"), e);
		} finally {
			// Closes the file whether or not the header and rows were written without error.
			writer.close();
		}
	}

	/**
	 * Uses comPortNumberModel and flightsTableModel, so addComponents must have run first. Missing
	 * keys fall back to port 1 and no export folder.
	 */
	@Override
	protected void loadConfiguration(Preferences preferences) {
		comPortNumberModel.setValue(preferences.getInt(COM_PORT_KEY, 1));
		String lastExportDirectory = preferences.get(LAST_EXPORT_KEY, null);
		if (lastExportDirectory != null) {
			this.lastExportDirectory = new File(lastExportDirectory);
		}
		File flightStore = getFlightStore();
		if (flightStore.exists()) {
			DataInputStream fileStream = null;
			try {
				fileStream = new DataInputStream(new BufferedInputStream(new FileInputStream(flightStore)));
				// Reads whole records until the stream reports no more bytes; a file whose length
				// is not a whole number of records makes readInt throw, and the flights read
				// before that stay in the table.
				while (fileStream.available() != 0) {
					// each saved flight is stored as 18 ints
					int[] flightData = new int[DigiflyDownloader.FLIGHT_DATA_SIZE];
					for (int index=0; index < DigiflyDownloader.FLIGHT_DATA_SIZE; index++) {
						flightData[index] = fileStream.readInt();
					}
					// getFlightData must give FLIGHT_DATA_SIZE ints per flight for the records
					// written by saveConfiguration to line up with this read.
					Flight flight = new Flight(flightData);
					flightsTableModel.addFlight(flight);
				}
			} catch (IOException e) {
				showError(Messages.getString("DigiflyFlyerUtilityFrame.ErrorReadingSaved"), e);
			} finally {
				if (fileStream != null) {
					try {
						fileStream.close();
					} catch (IOException e) {
						showError(Messages.getString("DigiflyFlyerUtilityFrame.ErrorReadingSaved"), e);
					}
				}
			}
		}
	}


	/**
	 * On Windows the store is USERPROFILE\Application Data\DigiflyVarioUtil\flights.dat; elsewhere
	 * it is DigiflyVarioUtil/flights.dat under the home directory.
	 */
	private File getFlightStore() {
		String userDir = System.getProperty("user.home"); //$NON-NLS-1$
		if (OSInfo.getOS() == OSInfo.WINDOWS) {
			userDir = System.getenv("USERPROFILE") + File.separator + "Application Data"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		File folder = new File(userDir + File.separator + "DigiflyVarioUtil"); //$NON-NLS-1$
		if (!folder.exists()) {
			// Creates missing parent folders as well; the result is not checked, so a failure only
			// shows up when the store is later opened.
			folder.mkdirs();
		}
		return new File(folder, "flights.dat"); //$NON-NLS-1$
	}

	/**
	 * Rewrites the whole store from the current table on every save, so deleted flights drop out
	 * of it; an empty table leaves an empty file, which loadConfiguration reads as no flights.
	 */
	@Override
	protected void saveConfiguration(Preferences preferences) {
		preferences.putInt(COM_PORT_KEY, (Integer) comPortNumberModel.getValue());
		// With no export folder set, any folder already stored under the key is left as it was.
		if (lastExportDirectory != null) {
			preferences.put(LAST_EXPORT_KEY, lastExportDirectory.getAbsolutePath());
		}
		
		File flightStore = getFlightStore();
		DataOutputStream fileStream = null;
		try {
			// Each flight is written as its raw ints in order, big-endian, with no header or
			// count; loadConfiguration relies on the fixed record size to split them.
			fileStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(flightStore)));
			for (Flight flight : flightsTableModel.getFlights()) {
				int[] flightData = flight.getFlightData();
				for (int value : flightData) {
					fileStream.writeInt(value);
				}
			}
			fileStream.close();
		} catch (IOException e) {
			showError(Messages.getString("DigiflyFlyerUtilityFrame.ErrorSaving"), e);
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					showError(Messages.getString("DigiflyFlyerUtilityFrame.ErrorSaving"), e);
				}
			}
		}
	}

	/**
	 * Releases the device connection if one is open and does nothing otherwise.
	 */
	@Override
	protected void close() {
		disconnect();
	}

	private List<Flight> doDownloadFlights() throws DigiflyException {
		// Same progress logic as in doClearVario but with the downloading label; here it reports
		// while getFlights runs on the worker thread started by downloadFlights.
		return downloader.getFlights(new DigiflyDownloader.IDownloaderProgress() {
			int max = 0;
			int value = 0;
			
			public void setMax(int max) {
				this.max = max;
				update();
			}
			
			private void update() {
				if (SwingUtilities.isEventDispatchThread()) {
					downloadProgressBar.setMaximum(max);
					downloadProgressBar.setValue(value);
					downloadProgressLabel.setText(String.format(Messages.getString("DigiflyFlyerUtilityFrame.DownloadingFlights"), value, max));
				}
				else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							update();
						}
					});
				}
			}

			public void setValue(int value) {
				this.value = value;
				update();
			}
		});
	}

	private void showMessage(final String message) {
		// Dialogs must be shown on the event dispatch thread, so calls from worker threads re-post
		// themselves and return without waiting for the dialog.
		if (SwingUtilities.isEventDispatchThread()) {
			JOptionPane.showMessageDialog(this, message);
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showMessage(message);
				}
			});
		}
	}

	private void showError(String message, Exception e) {
		// The dialog text is the given message, a colon and a space, then the exception's own
		// message; the stack trace goes to standard error.
		showMessage(message + ": " + e.getMessage());
		e.printStackTrace();
	}
}
