/*
 * Base for update modules: it holds the update status, availability and download-only flags, plus
 * a list of UpdateListeners. Subclasses supply the module id, configuration, the update and
 * rollback actions, and the info queries. The fire methods broadcast one UpdateEvent to the
 * listeners, from the most recently added to the earliest. The version queries reuse that event,
 * clear its reply fields between listeners and join the replies. Two helpers build a scheduled
 * Date from a day and an "HH:mm" time and compare dotted version strings.
 */
package com.id.idlogik.onlineupdate;

import com.id.idlogik.onlineupdate.event.UpdateEvent;
import com.id.idlogik.onlineupdate.event.UpdateListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.event.EventListenerList;

public abstract class AbstractUpdateModule
{
	/**
	 * the list holding instances of the UpdateListener.
	 */
	private EventListenerList updateList = new EventListenerList();
	/**
	 * Update current status; -1 when not initialized.
	 */
	protected int updateStatus = -1;
	/**
	 * Turning this off through the setter also forces updateStatus back to -1.
	 */
	private boolean updateModusAvailable = false;
	
	protected boolean updateDownloadOnly = false;
	
	/**
	 * Used by createNewDate both to parse the requested time and to supply the zone offset.
	 */
	protected SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	
	public abstract int getUpdateModuleID();
	
	public abstract void initProperties(Properties prop);
	
	public abstract void doUpdate();
	
	public abstract boolean isRunningUpdate();
	
	public abstract void initUpdateModule();

	public abstract List<String> getUpdateInfo();
	
	public abstract List<String> getInstalledUpdate();

	public abstract List<String> getPropertiesInfo();

	public abstract List<String> getUpdateMailInfo();

	public abstract void rollBackUpdates(Date date, String msg);
	
	public int getUpdateStatus()
	{
		return updateStatus;
	}
	
	public abstract boolean isUpdateAvailable(Properties config);

	public boolean isUpdateDownloadOnly() 
	{
		return updateDownloadOnly;
	
	}

	public void setUpdateDownloadOnly(boolean updateDownloadOnly) 
	{
		this.updateDownloadOnly = updateDownloadOnly;
	}

	
	/**
	 * Returns whether the update mode is available.
	 */
	public boolean isUpdateModusAvailable() {
		return updateModusAvailable;
	}
	
	/**
	 * Setter for the updateModusAvailable property. When the mode is not available, the update status is reset to -1.
	 */
	public void setUpdateModusAvailable(boolean updateModusAvailable) {
		if (this.updateModusAvailable != updateModusAvailable)
		{
			this.updateModusAvailable = updateModusAvailable;
		}
		// Runs on every call with false, even when the flag was already false, so the status is
		// reset each time.
		if (!this.updateModusAvailable)
		{
			this.updateStatus = -1;
		}
	}
	
	public void addUpdateListener(final UpdateListener listener)
	{
		this.updateList.add(UpdateListener.class, listener);
	}
	
	public void removeUpdateListener(final UpdateListener listener)
	{
		this.updateList.remove(UpdateListener.class,listener);
	}
	
	/**
	 * Notifies all registered listeners with a single event for the given command.
	 */
	protected void fireUpdateEvent(String cmd, String statusVersion, int commandID)
	{
		// EventListenerList stores (class, listener) pairs in a flat array, so the loop steps by 2
		// from the end. The event is created only when a listener exists, and the same instance is
		// passed to all of them.
		final Object[] listeners = this.updateList.getListenerList();
		UpdateEvent event=null;
		for (int i = listeners.length - 2; i>=0; i-=2)
		{
			if (listeners[i]==UpdateListener.class)
			{
				if (event == null)
				{
					event = new UpdateEvent(this,cmd,statusVersion, commandID, getUpdateModuleID());
				}
				((UpdateListener)listeners[i+1]).updatePerformed(event);
			}
		}
	}
	
	protected String fireUpdateGetVersionEvent()
	{
		String versionString=null;
		final Object[] listeners = this.updateList.getListenerList();
		UpdateEvent event=null;
		for (int i = listeners.length - 2; i>=0; i-=2)
		{
			if (listeners[i]==UpdateListener.class)
			{
				if (event == null)
				{
					event = new UpdateEvent(this,null,"", UpdateEvent.UPDATE_GET_VERSION, getUpdateModuleID());
				}
				else
				{
					// Clears the previous listener's reply so it is not counted again. The first
					// listener gets a fresh event whose version is already "".
					event.setVersion("");
				}
				((UpdateListener)listeners[i+1]).updatePerformed(event);
				// A listener that leaves the version null adds nothing. Listeners added as A then
				// B that reply "1.0" and "2.0" produce "2.0|1.0". With no listeners the result is
				// null.
				if (event.getVersion() != null) {
					if (versionString != null && !versionString.equals("")) {
						versionString = versionString+"|"+event.getVersion();
					} else {
						versionString = event.getVersion();
					}
				}
			}
		}
		return versionString;
	}
	
	protected String fireUpdateGetVersionAndInstalledUpdatesEvent()
	{
		String versionsAndUpdatesInstalledString=null;
		final Object[] listeners = this.updateList.getListenerList();
		UpdateEvent event=null;
		for (int i = listeners.length - 2; i>=0; i-=2)
		{
			if (listeners[i]==UpdateListener.class)
			{
				if (event == null)
				{
					event = new UpdateEvent(this,null,"", UpdateEvent.UPDATE_GET_VERSION_AND_INSTALLED_UPDATES, getUpdateModuleID());
				}
				else
				{
					// Both reply fields are cleared, because the previous listener may have set
					// either one.
					event.setVersionsAndUpdatesInstalled("");
					event.setVersion("");
				}
				((UpdateListener)listeners[i+1]).updatePerformed(event);
				if (event.getVersionsAndUpdatesInstalled() != null) 
				{
					if (versionsAndUpdatesInstalledString != null && !versionsAndUpdatesInstalledString.equals("")) {
						// Replies are joined with "@@" rather than "|", in the same
						// latest-listener-first order.
						versionsAndUpdatesInstalledString = versionsAndUpdatesInstalledString+"@@"+event.getVersionsAndUpdatesInstalled();
					} else {
						versionsAndUpdatesInstalledString = event.getVersionsAndUpdatesInstalled();
					}
				}
			}
		}
		return versionsAndUpdatesInstalledString;
	}
	
	protected Date createNewDate(Date date, String time) throws Exception
	{
		// Parsing "HH:mm" gives that clock time on the epoch day in the formatter's zone. Times
		// before 02:00 are raised to it, so "01:30" becomes "02:00" and a day at midnight yields
		// 02:00 on that day.
		Date timeDate = df.parse(time);
		Date minTimeDate = df.parse("02:00");
		if (timeDate.getTime() < minTimeDate.getTime())
		{
			timeDate = minTimeDate;
		}
		// The parsed time's epoch milliseconds plus the formatter's zone offset are added, which
		// equals the clock time in milliseconds.
		return new Date(date.getTime() + timeDate.getTime() + df.getTimeZone().getOffset(timeDate.getTime()));  
	}
	
	public static int compareVersions(String version1, String version2) 
	{ 
	    int result = 0;

	    // null versions compare as equal; non-numeric parts are compared as text
	    if (version1 != null && version2 != null) {        
	        String[] parts1 = version1.split("\\.");
	        String[] parts2 = version2.split("\\.");

	        // Parts beyond the shorter version are ignored, so "1.2" and "1.2.0" compare as 0.
	        // "1.10" against "1.9" compares 10 with 9 and is positive.
	        int n = Math.min(parts1.length, parts2.length);
	        for(int i = 0; i < n; ++i) 
	        {
	        	try {
	        		result = (new Integer(parts1[i])).compareTo(Integer.parseInt(parts2[i])); 
	        		// The first differing numeric part decides, with Integer.compareTo giving -1,
	        		// 0 or 1.
	        		if (result < 0|| result > 0) break;
	        	} catch (Exception e) {
	        		// Used when either part is not an integer. A negative text result is set to
	        		// -1, so "1.a" against "1.b" gives -1. A positive text result is returned as
	        		// String.compareTo gives it.
	        		result = parts1[i].compareTo(parts2[i]); 
	        		if (result < 0) 
	        		{
	        			result = -1;
	        			break;
	        		} 
	        		if (result > 0) break;
	        	}
	        }
	    }
	    return result;
	}	
}
