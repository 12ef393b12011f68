/*
 * Builds on BleScanner. Each advertisement is matched to a DeviceEntry by address, its signal is
 * smoothed, its type is filtered and its fields are decoded, and the result goes to
 * DeviceListener.onDataReceived. A watcher thread started by start walks the entries every 150 ms
 * and reports each one not refreshed within 11 s through onDeviceTimeout. The entry list is shared
 * by the scan callback and that thread, and the lock object guards addDevice and each watcher
 * pass. The stopped flag, cleared by start and set by stop, ends the watcher.
 */
package device.scan;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ble.BleScanner;
import util.HexUtil;

/**
 * Scans BLE advertisements, keeps one entry per address (matched case-insensitively), reports
 * parsed data and reports devices not seen within 11 s.
 */
public class DeviceScanner {
	public static interface DeviceListener {
		public void onDeviceTimeout(String address);
		public void onDataReceived(int type, String address, String alias, int signal, int id, boolean singleAssign, boolean doubleType, int autoAssignKey);
	}
	protected DeviceListener listener;
	protected BleScanner scanner;
	/**
	 * Not assigned anywhere in this class, so it stays false and every scanned address is
	 * registered.
	 */
	protected boolean autoAddDevices;
	/**
	 * One entry per address; this class only adds entries and never removes them.
	 */
	protected List<DeviceEntry> devices = new ArrayList<DeviceEntry>();
	/**
	 * Null means no type filter; set through setAcceptedTypes.
	 */
	protected List<Integer> acceptedTypes;
	protected Object lock = new Object();
	/**
	 * The watcher loop polls this flag; start clears it and stop sets it.
	 */
	protected AtomicBoolean stopped = new AtomicBoolean();
	
	public DeviceScanner(final DeviceListener listener) {
		this.listener = listener;
		
		this.scanner = new BleScanner(new BleScanner.ScanListener() {
			@Override
			public void onDeviceFound(String address, String alias, int signal, byte[] advData) {
				// Unless autoAddDevices is set, every address seen is registered first, so the
				// lookup below always finds an entry.
				if (!autoAddDevices) {
					addDevice(address);
				}
		
				for (int i = 0; i < devices.size(); i++) {
					final DeviceEntry deviceEntry = devices.get(i);
					if (deviceEntry.address.equalsIgnoreCase(address)) {
						// The entry found here is the one registered first, even when its stored
						// address differs in letter case.
						handleAdvertisement(deviceEntry, address, alias, signal, advData);
						break;
					}
				}
			}

			@Override
			public void onStarted() { }

			@Override
			public void onStopped() { }
		});
	}

	public void addDevice(String address) {
		// Addresses that differ only in letter case count as duplicates and are not added again.
		synchronized (lock) {
			boolean found = false;
			for(DeviceEntry de : devices) {
				if(de.getAddress().equalsIgnoreCase(address)) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				// New entries start at -100 with lastSeen 0, so they count as timed out until a
				// valid advertisement arrives.
				devices.add(new DeviceEntry(address, -100));
			}
		}
	}

	public void start() {
		// A second call while scanning starts no extra watcher thread.
		if (!this.scanner.isScanning()) {
			// Cleared before the thread starts, so an earlier stop does not end the new watcher at
			// once.
			this.stopped.set(false);
			// The Check Last Seen Thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Every 150 ms, each stale device is reported again for as long as it stays
					// stale.
					while(!stopped.get()) {
						synchronized (lock) {
							for(DeviceEntry device : devices) {
								// Timeouts are reported only while a scan is running; after a scan
								// failure the loop keeps running but reports nothing.
								if (scanner.isScanning()) {
									if(!isRecent(device)) {
										// The listener runs on the watcher thread while the lock
										// is held.
										listener.onDeviceTimeout(device.address);
									}
								}
							}
						}
	
						try {
							Thread.sleep(150);
							// Checked after the sleep so stop() ends the thread without one more
							// timeout pass.
							if (stopped.get()) return;
						} catch (InterruptedException e) {
						}
					}
				}
			}).start();
			// Scanning starts after the watcher. If Bluetooth is off, scanDevices returns without
			// setting the scanning flag, so the watcher reports nothing until stop.
			this.scanner.scanDevices();
		}
	}

	public void stop() {
		this.stopped.set(true);
		// The flag is set first and then the scan is stopped; the watcher ends within one 150 ms
		// sleep.
		this.scanner.stop();
	}

	protected void handleAdvertisement(DeviceEntry deviceEntry, String address, String alias, int signal, byte[] advertisement) {
		try {
			// Only advertisements whose first byte is 0x1C are handled
			if ((advertisement[0] & 0xff) == 28) {
				// Smoothing
				if (deviceEntry.signal == 0) {
					// The new reading is taken as it is only when the stored value is exactly 0.
					deviceEntry.signal = signal;
				} else {
					// Entries start at -100, not 0, so the first reading is blended too: -100 and
					// -60 give (-300 - 60) / 4 = -90. The int cast truncates toward zero.
					deviceEntry.signal = (int) ((deviceEntry.signal * 3f + signal) / 4f);
				}

				// Readings at or below -97 are not reported, but they still refresh lastSeen
				// below.
				if (deviceEntry.signal > -97) {
					// The strongest smoothed signal among all devices is reported, not this
					// device's own.
					int highestSignal = -100;
					// For example, with entries at -80 and -95, either device's packet reports
					// -80; an entry at -100 or below never raises the result.
					for (int i = 0; i < devices.size(); i++) {
						int tSignal = devices.get(i).signal;
						if (tSignal > highestSignal) {
							highestSignal = tSignal;
						}
					}

					// The second byte, read unsigned, 0 to 255.
					int type = advertisement[1] & 0xff;
					// A null list accepts every type. A rejected type returns before lastSeen is
					// updated, so that device times out.
					if (acceptedTypes != null) {
						boolean accepted = false;
						for (int i = 0; i < acceptedTypes.size(); i++) {
							if (type == acceptedTypes.get(i).intValue()) {
								accepted = true;
								break;
							}
						}
						if (!accepted) return;
					}
					// Layout: [1] type, [2..5] id, [6] auto-assign key, [7] flags (bit 0 single,
					// bit 1 double). A shorter packet throws and is printed, after smoothing but
					// before reporting.
					byte[] idBytes = new byte[4];
					System.arraycopy(advertisement, 2, idBytes, 0, 4);
					// The four bytes at positions 2 to 5 are combined by HexUtil.bytesToInt.
					int id = HexUtil.bytesToInt(idBytes);
					int autoAssignKey = advertisement[6] & 0xff;
					byte flags = (byte) (advertisement[7] & 0xff);
					boolean singleAssign = (flags & 1) != 0;
					boolean doubleType = (flags & 2) != 0;
					this.listener.onDataReceived(type, address, alias, highestSignal, id, singleAssign, doubleType, autoAssignKey);
				}
				// Last Seen Update
				deviceEntry.setLastSeen(System.currentTimeMillis());
			}
		} catch (Exception e) {
			// An empty advertisement fails at the first byte check and ends here with the entry
			// unchanged.
			e.printStackTrace();
		}
	}

	protected boolean isRecent(DeviceEntry device) {
		// The limit is strict: an entry seen 10,999 ms ago is recent and one seen 11,000 ms ago is
		// not. A new entry's lastSeen of 0 is always stale.
		return System.currentTimeMillis() - device.getLastSeen() < 11 * 1000;
	}

	public void setAcceptedTypes(List<Integer> acceptedTypes) {
		// The list is stored as given, so later changes the caller makes to it affect filtering.
		this.acceptedTypes = acceptedTypes;
	}

	/**
	 * Per-device state: the address as first registered, the smoothed signal, and the time in
	 * milliseconds when a 0x1C packet for it was last handled.
	 */
	public class DeviceEntry {
		String address;
		int signal;
		long lastSeen;
		
		public DeviceEntry(String address, int signal) {
			this.address = address;
			this.signal = signal;
		}
		
		public String getAddress() {
			return address;
		}
		
		public long getLastSeen() {
			return lastSeen;
		}
		
		public void setLastSeen(long now) {
			this.lastSeen = now;
		}
	}
}
