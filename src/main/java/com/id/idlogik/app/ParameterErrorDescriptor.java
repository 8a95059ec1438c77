package com.id.idlogik.app;

/**
 * One error found in the parameters of a request. The type tells its kind: 1 internal error or
 * illegal value, 2 missing parameter, 3 lock not granted (see
 * AbstractService.getAdequateReturnCodeByErrorDescriptors).
 */
public class ParameterErrorDescriptor {

	private final String parameterName;
	private final String parameterValue;
	private final String description;
	private final int type;

	public ParameterErrorDescriptor(String parameterName, String parameterValue, String description, int type) {
		this.parameterName = parameterName;
		this.parameterValue = parameterValue;
		this.description = description;
		this.type = type;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}
}
