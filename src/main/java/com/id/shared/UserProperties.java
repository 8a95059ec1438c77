/*
 * Per-user settings kept in "<login name>.properties" in the user's home directory. One private
 * singleton, current, holds the data. It is loaded from that file whenever it is empty. get, put
 * and save on any other instance forward to current while holding a lock on it, so every instance
 * shares one store, and finalize saves through the same path.
 */
package com.id.shared;

import com.id.shared.log.CustomLoggingManagerFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UserProperties extends Parameter{
	/**
	 * Created with singleton=true, so its constructor skips loading.
	 */
	private static final UserProperties current = new UserProperties(true);	

	private final boolean isSingleton;

	@Deprecated
	public UserProperties(){
		this(false);
	}

	private UserProperties(boolean singleton){
		isSingleton = singleton;
		// Constructing a public instance loads the shared store if it is still empty; the
		// instance's own map stays unused.
		if (!isSingleton && current.isEmpty()) {
			String absPath = getHomeDir() + getLoginName() + ".properties";
			current.loadUserProps(absPath);
		}
	}

	@Override
	public void finalize(){
		save();
	}

	/**
	 * Reads the file again whenever current is empty, so after every key is removed the next call
	 * reloads it.
	 */
	public static UserProperties current(){
      synchronized (current) {
         if (current.isEmpty()) {
            String absPath = getHomeDir() + getLoginName() + ".properties";
            current.loadUserProps(absPath);
         }
         return current;
      }   
	}

	/**
	 * A missing file or any other load failure is logged as a warning rather than thrown, and the
	 * stream is closed in finally.
	 */
	private void loadUserProps(String abs_path){
      InputStream stream = null;
      try{
         stream = new FileInputStream(abs_path);
         load(stream);
      }catch(FileNotFoundException fnfx){
         CustomLoggingManagerFactory.getInstance().getCustomLogging(UserProperties.class)
               .warn("Laden der Benutzereinstellungen nicht möglich (es werden Neue angelegt)!", fnfx);
      }catch(Exception x){
         CustomLoggingManagerFactory.getInstance().getCustomLogging(UserProperties.class)
               .warn("Benutzereinstellung konnten nicht geladen werden!", x);
      } finally {
         if (stream != null)
            try {
               stream.close();
            } catch (IOException e) {
               CustomLoggingManagerFactory.getInstance().getCustomLogging(UserProperties.class)
                           .debug("Exception occured while closing stream!", e);
            }
      }
	}

	@Override
	public Object get(Object key) {
      synchronized (current) {
         // Only current reads its own map, through getValue; every other instance forwards to
         // current.
         if (equals(current))
            return getValue(key);
         else
            return current.get(key);
      }
	}

	/**
	 * getValue and setValue reach the inherited map directly and skip the forwarding overrides.
	 */
	private Object getValue(Object key) {
		return super.get(key);
	}

	@Override
	public Object put(Object key, Object val) {
      synchronized (current) {
         if (equals(current))
            return setValue(key, val);
         else
            return current.put(key, val);
      }
	}
	private Object setValue(Object key, Object val) {
		return super.put(key, val);
	}


	/**
	 * Writes current with the login name as the header comment. An empty store is not written and
	 * gives false; an I/O failure logs a warning and gives false.
	 */
	public boolean save(){
      boolean result = true;
      synchronized (current) {
         if (!equals(current))
            return current.save();

			if (current.isEmpty()) {
				return false;
			}
			OutputStream os = null;
			try {
				String absPath = getHomeDir() + getLoginName() + ".properties";
				os = new FileOutputStream(absPath);

				current.store(os, getLoginName());
				os.flush();

			} catch (IOException e) {
				result = false;
            CustomLoggingManagerFactory.getInstance().getCustomLogging(UserProperties.class)
                  .warn("Benutzereinstellung konnten nicht gespeichert werden!", e);

         }
         finally {
				try {
					if (os != null)
						os.close();
				} catch (IOException e) {
				}
			}
         return result;
      }
	}

	public String[] getRequiredParameter(){
		return new String[]{};
	}

	@Override
	public String toString(){
		StringBuffer res = new StringBuffer("User: '");
		res.append(getLoginName());
		res.append("'\n------------------Properties--------------------\n");
		res.append(super.toString());
		res.append("\n------------------------------------------------");

		return res.toString();
	}

	public static String getHomeDir(){
		return System.getProperty("user.home") +
		                  System.getProperty("file.separator");
	}

	public static String getLoginName(){
		return System.getProperty("user.name");
	}

	
   @Override
   public boolean equals(Object obj) {
      // An instance equals itself at once; comparing contents would call get, which asks equals.
      if (obj == this)
         return true;
      if (obj == null || !(obj instanceof UserProperties))
         return false;
      UserProperties target = (UserProperties) obj;
      // Different isSingleton flags are never equal, so no public instance matches current in the
      // routing checks.
      if (isSingleton ^ target.isSingleton)
         return false;
      return super.equals(obj);
   }
}
