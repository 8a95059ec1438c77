/*
 * Mutable holder for a name, a password and whether each may be edited in PasswordDialog.
 * showDialog reads all four values and writes back the name and password only on confirm. The
 * no-argument constructor starts with empty strings, and both shorter constructors enable both
 * fields.
 */
package com.id.shared.gui.dialog;

public class PasswordInfo {

	private String name;
	
	private String password;
	
	private boolean nameEnable;
	
	private boolean passwordEnable;

public PasswordInfo() {
   name = "";
   password = "";
   nameEnable = true;
   passwordEnable = true;
}

public PasswordInfo(String name, String password) {
   this.name = name;
   this.password = password;
   nameEnable = true;
   passwordEnable = true;
}

public PasswordInfo(String name, String password, boolean nameEnable, boolean passwordEnable) {
   this.name = name;
   this.password = password;
   this.nameEnable = nameEnable;
   this.passwordEnable = passwordEnable;
}

public void setName(String name) {
   this.name = name;
}

public void setPassword(String password) {
   this.password = password;
}

public String getName() {
   return name;
}

public String getPassword() {
   return password;
}

public void setNameEnable(boolean enable) {
   nameEnable = enable;
}

public void setPasswordEnable(boolean enable) {
   passwordEnable = enable;
}

public boolean getNameEnable() {
   return nameEnable;
}

public boolean getPasswordEnable() {
   return passwordEnable;
}
}
