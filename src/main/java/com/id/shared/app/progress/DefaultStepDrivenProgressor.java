package com.id.shared.app.progress;

import com.id.shared.BStringList;
import com.id.shared.CodeTextRecord;
import com.id.shared.Utils;
import com.id.shared.app.util.BitIndexOutOfBoundsException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the set of enabled working steps as an int array of bit flags. A null array means all
 * steps, an empty array means none, and -1 or -2 at index 0 mark "all steps".
 */
public abstract class DefaultStepDrivenProgressor<L extends ProgressListener> extends DefaultProgressor<L> implements StepDrivenProgressor<L>{
	public static final String PROPERTY_STEPFLAG = "StepFlag";
	public static final String PROPERTY_STEPFLAG_ARRAY = "StepFlagArray";
	
	/**
	 * The Bitset field identifying the enabled working steps of this instance, can be null
	 * to start ALL enabled steps.
	 */
	private int[] stepFlagArray = null;
	/**
	 * -1 means "not computed yet". getLastStepNumber fills it lazily from the descriptions and
	 * keeps it until setLastStepNumber changes it.
	 */
	private int maxStepNumber = -1;
	private	CodeTextRecord defaultStepDoAll = null;
	private	CodeTextRecord defaultStepDoNothing = null;
	private List stepDescriptions = null;
	
	protected List getStepDescriptions() {
		if(stepDescriptions == null)
			stepDescriptions = new ArrayList();
		return stepDescriptions;
	}
	
	/**
	 * @return Returns the stepDescriptionRecord for the step with the given
	 * stepNumber, or a record for an unknown step if none matches.
	 * 
	 * @param stepNumber the number identifying a specific step
	 */
	public CodeTextRecord getStepDescription(int stepNumber) {
		// Negative numbers map to the "all steps" record (type -1) and 0 maps to the "no steps"
		// record, so these two are never looked up in the list.
		if(stepNumber < 0)
			return getDefaultStepDoAll();
		if(stepNumber == 0)
			return getDefaultStepDoNothing();
		List descriptions = getStepDescriptions();
		int size = descriptions.size();
		for(int i=0; i < size; i++) {
			CodeTextRecord rec = (CodeTextRecord)descriptions.get(i);
			if((rec != null) && (rec.type == stepNumber))
				return rec;
		}
		// A step without a description gets a new record on each call; it is not added to the
		// list.
		return new CodeTextRecord(stepNumber, "unknown step", "unknown or unsupported step", stepNumber);
	}

	/**
	 * Returns the full list of step-Descriptions
	 * @param defaultToDoAll {@code true} need the default stepDoAll record or {@code false}
	 * @param defaultToDoNothing {@code true} need the default stepDoNothing record or {@code false}
	 */
	public final CodeTextRecord[] getStepDescriptions(boolean defaultToDoAll, boolean defaultToDoNothing) {
		List descriptions = getStepDescriptions();
		CodeTextRecord[] records = new CodeTextRecord[descriptions.size()];
		descriptions.toArray(records);
		if(!(defaultToDoAll || defaultToDoNothing))
			return records;

		// Slots for the default records go first. With both flags, do-all is at 0, do-nothing at 1
		// and the described steps start at 2. With only defaultToDoNothing, do-nothing is at 0.
		int offset = (defaultToDoAll?1:0)+(defaultToDoNothing?1:0);
		CodeTextRecord[] newRecords = new CodeTextRecord[records.length + offset];
		System.arraycopy(records,0, newRecords, offset, records.length);
		if(defaultToDoAll)
			newRecords[0] = getDefaultStepDoAll();
		if(defaultToDoNothing)
			newRecords[((defaultToDoAll)?1:0)] = getDefaultStepDoNothing();
		return newRecords;
	}
	
	protected final CodeTextRecord getDefaultStepDoAll() {
		if(this.defaultStepDoAll == null)
			defaultStepDoAll = new CodeTextRecord(-1L, "all working steps", "processes all valid working steps", -1);
		return defaultStepDoAll;
	}
	protected final CodeTextRecord getDefaultStepDoNothing() {
		if(this.defaultStepDoNothing == null)
			defaultStepDoNothing = new CodeTextRecord(0L, "no working steps", "processes no working steps at all", 0);
		return defaultStepDoNothing;
	}
	
	@Override
	public int getStepFlag() throws UnsupportedOperationException{
		// An int holds bits 0..31 only, so a single int flag cannot address steps above 31.
		if(getLastStepNumber() > 31)
			throw new UnsupportedOperationException("Progressor has to many steps for an int-stepFlag: "+getLastStepNumber()+">"+31);
		int[] stepFlags = getStepFlagArray();
		// Same mapping as in setStepFlagArray: null (all steps) is reported as -2 and an empty
		// array as 0.
		if(stepFlags == null)
			return -2;
		return (stepFlags.length == 0)?0:stepFlags[0];
	}
	
	@Override
	public void setStepFlag(int stepFlag) throws UnsupportedOperationException{
		if(getLastStepNumber() > 31)
			throw new UnsupportedOperationException("Progressor has to many steps for an int-stepFlag: "+getLastStepNumber()+">"+31);
		// Both -1 and -2 mean all steps and are stored as null, so getStepFlag returns -2 for
		// either.
		setStepFlagArray(((stepFlag == -1) || (stepFlag == -2))?null:new int[] {stepFlag});
	}
	
	@Override
	public int[] getStepFlagArray() {
		return (stepFlagArray == null)? null : stepFlagArray.clone();
	}

	@Override
	public void setStepFlagArray(int[] stepFlagArray) {
		// a leading -1 (all steps) is stored as -2
		if(stepFlagArray != null && stepFlagArray.length != 0 && stepFlagArray[0] == -1)
			stepFlagArray[0] = -2;

		// The passed array is stored as is, not copied, and a leading -1 is overwritten in the
		// caller's array. The old value is compared through a clone.
		int[] oldFlags = getStepFlagArray();
		if(Arrays.equals(oldFlags, stepFlagArray))
			return;
		this.stepFlagArray = stepFlagArray;
		firePropertyChange(PROPERTY_STEPFLAG_ARRAY, oldFlags, stepFlagArray);
		// The single-int view uses the getStepFlag mapping: null is -2, empty is 0, otherwise
		// index 0. StepFlag fires only when that int changes, even if the array changed.
		int oldFlag = (oldFlags == null)?-2:oldFlags.length==0?0:oldFlags[0];
		int newFlag = (stepFlagArray == null)?-2:stepFlagArray.length==0?0:stepFlagArray[0];
		if(oldFlag != newFlag)
			firePropertyChange(PROPERTY_STEPFLAG, oldFlag, newFlag);
	}
	
	/** 
	 * Loads the current stepFlagArray with a list of steps to perform
	 * @param stepList a string containing decimal numbers of steps to perform<br />
	 * 		or one dedicated for doing all working steps.
	 * @throws NumberFormatException for malformed numbers in stepList
	 * @throws BitIndexOutOfBoundsException
	 */
	public void setStepFlag(String stepList) throws NumberFormatException, BitIndexOutOfBoundsException{
		// Matches when the do-all number appears as a whole number anywhere in the list. "2;-1;5"
		// selects all steps, while "-12" does not match because a digit follows.
		if(stepList != null && stepList.matches("(^|.*[^\\d]+)" + getDefaultStepDoAll().type + "($|[^\\d]+.*)"))
			setStepFlagArray(new int[] {-1});
		else {
			int[] stepFlags = Utils.convert2IntFlagArray(stepList);
			// A list that yields no step numbers counts as malformed.
			if(stepFlags.length == 0)
				throw new NumberFormatException("invalid step number list passed");
			setStepFlagArray(stepFlags);
		}
	}

	@Override
	public boolean isStep2Do(int stepNumber) {
		return isStep2Do(getStepFlagArray(), stepNumber);
	}

	/**
	 * -1 selects everything. A flag of 0 or a set bit 0 (step 0, do nothing) selects nothing.
	 * Otherwise a negative stepNumber counts as selected and a positive one is read from its bit.
	 */
	public static boolean isStep2Do(int currentFlag, int stepNumber){
		if(currentFlag == -1)
			return true;
		if (currentFlag == 0 || Utils.getBit(currentFlag, 0))
			return false;
		if(stepNumber < 0)
			return true;
		return Utils.getBit(currentFlag, stepNumber);
	}
	
	public static boolean isStep2Do(int[] currentFlags, int stepNumber){
		Boolean globalStepDo = getGlobalStep2Do(currentFlags);
		// A null global answer falls through to the per-step bit, and a negative stepNumber counts
		// as selected.
		return (globalStepDo != null)?globalStepDo:(stepNumber < 0)?true : Utils.getBit(currentFlags, stepNumber);
	}
	
	/**
	 * @return {@link Boolean#TRUE} if all steps are to do, {@link Boolean#FALSE} if no step
	 * is to do, or {@code null} if it depends on the single step number.
	 */
	public static Boolean getGlobalStep2Do(int[] currentFlags){
		// null means all steps. An empty array, a single-valued 0 array, or bit 0 set selects
		// nothing. The bit-0 test is skipped for a leading -1, because -1 also has bit 0 set.
		if(currentFlags == null)
			return Boolean.TRUE;
		if((currentFlags.length == 0) || Utils.isSingleValued(currentFlags, 0) || (currentFlags[0] != -1 && Utils.getBit(currentFlags, 0)))
			return Boolean.FALSE;
		// A leading -2 (stored form of -1) is skipped. If only -1 entries remain, all steps are
		// selected, e.g. {-1,-1}. Any other entry makes the answer depend on the step, e.g.
		// {-1,6}.
		int startIdx = (currentFlags[0] == -2)?1:0;
		for(int i = currentFlags.length - 1; i >= startIdx; i--)
			if(currentFlags[i] != -1)
				return null;
		return Boolean.TRUE;
	}
	
	@Override
	public int getLastStepNumber() {
		// max starts at 0, so with no descriptions the last step is 0. Descriptions added after
		// the first call are not seen until setLastStepNumber is given a negative value.
		if(maxStepNumber < 0) {
			List descriptions = getStepDescriptions();
			int max = 0;
			for(int i=0; i < descriptions.size(); i++) {
				CodeTextRecord rec = (CodeTextRecord)descriptions.get(i);
				if((rec != null) && (rec.type > max))
					max = rec.type;
			}
			setLastStepNumber(max);
		}
		return maxStepNumber;
	}
	
	/**
	 * Sets the number of the last (highest) working-step
	 * @param newLastStepNumber
	 * @return the old value, value of the last found working-step.
	 */
	protected int setLastStepNumber(int newLastStepNumber) {
		int old = maxStepNumber;
		this.maxStepNumber = newLastStepNumber;
		return old;
	}
	
	/**
	 * Appends the usage help of the progressor specific command line options.
	 * @param options the target to append to, if <code>null</code> a new {@link StringBuilder} is used.
	 */
	protected Appendable getCommandLineOptionsUsage(Appendable options) throws RuntimeException {
		if(options == null) {
			options = new StringBuilder();
		}
		// Any IOException from the Appendable is rethrown as a RuntimeException. A StringBuilder
		// never throws here.
		IOException thrown = null;
		try {
			options.append("  ?     - this help\n");
			options.append("          parameter: none\n");
			options.append("  st    - number of working steps to do.\n");
			options.append("          parameter: non-blank-separated numbers the steps to do\n");
			options.append("                     within the update e.g. 1;2 .\n");
			options.append("                     0 means nothing to do\n");
			options.append("          default: no parameter (means do all steps)\n");
			options.append("  steps - lists all valid working steps incl. their descriptions.\n");
			options.append("          parameter: none\n");
		} catch(IOException ioe) {
			thrown = ioe;
		}
		if(thrown != null) {
			throw new RuntimeException("Append-Operation failed on Appendable '"+options+"'!", thrown);
		}
		return options;
	}
	
	/**
	 * Does Progressor specific commandLine-Config-Options.
	 * @param commandLineArguments List of all command line parameters typically provided for a main-method.
	 * @param ioErrList An optional message-Buffer (may be null) for error message output.
	 * @param applicationOptions An optional usage-help for the current application.<br />
	 * This app-Specific Help-Text will be printed out as additional information along with the options-help
	 * @return <code>null</code>: help or the step list was requested, the output is in the
	 * ioErrList, otherwise:<br>
	 * <code>{@link Boolean#FALSE}</code>: means config error(-s) occurred,<br>
	 * <code>{@link Boolean#TRUE}</code>: means continuing program processing.
	 */
	protected Boolean doCommandLineConfig(String[] commandLineArguments, BStringList ioErrList, Appendable applicationOptions){
		boolean hasCmdList = ioErrList!=null;
		boolean currIsOption = false;
		
		// Arguments are read as option/value pairs. "-?" and "-steps" take no value and end
		// processing at once, and a null argument advances by one only.
		for(int i = 0; i<commandLineArguments.length; i+=2){
			currIsOption = false;
			String currArg = commandLineArguments[i];
			boolean currArgNull = currArg == null;
			// Returns null for help even without ioErrList. The application usage is only added
			// when both ioErrList and applicationOptions are given.
			if(!currArgNull && currArg.equals("-?")){
				currIsOption = true;
				if(hasCmdList && applicationOptions != null){
					ioErrList.addSecure(applicationOptions.toString());
				}
				if(hasCmdList){
					ioErrList.addSecure(getCommandLineOptionsUsage(null).toString());
				}
				return null;
			}  else if(currArgNull || !currArg.equals("-steps")){
				// not handled here, checked below
			} else {
				// -steps option given to dump all worksteps and their descriptions!
				if(hasCmdList){
					ioErrList.addSecure("Following steps are valid:\n\n");
					// The listing starts with the -1 (all) and 0 (nothing) records, followed by
					// the described steps.
					CodeTextRecord[] stepsDescriptions = getStepDescriptions(true, true);
					for (CodeTextRecord desc : stepsDescriptions) {
						ioErrList.addSecure(desc.type+" - "+desc.code);
						ioErrList.addSecure("     Description: "+desc.text);
					}
				}
				return null;
			}
			
			if(!currArgNull){
				// CHECK FOR COMMAND LINE ARGS
				if(i+1<commandLineArguments.length){
					String paramVal = commandLineArguments[i+1];
					currIsOption = true;
					try {
						// "-st" is the only option with a value handled here. Any other option
						// reaches the unknown-option branch.
						if(currArg.equals("-st")) {
							setStepFlag(paramVal);
						} else {
							currIsOption = false;
						}
					} catch(BitIndexOutOfBoundsException bioob){
						if(hasCmdList) {
							ioErrList.addSecure("One of the step numbers of option '"+currArg+"' is to small or to large!");
							ioErrList.addSecure(bioob.getMessage());
						}
						return Boolean.FALSE;
					} catch(NumberFormatException nfe){
						if(hasCmdList) {
							ioErrList.addSecure("Invalid step number list '"+paramVal+"' for option '"+currArg+"'!");
							ioErrList.addSecure(nfe.getMessage());
						}
						return Boolean.FALSE;
					}
				} else {
					if(hasCmdList) {
						ioErrList.addSecure("Parameter expected after option '"+currArg+"'!!!");
						ioErrList.addSecure("  Keep in mind that more than 10 options and/or parameters might be dropped on");
						ioErrList.addSecure("  command prompt because of operations system limitations");
						if (applicationOptions != null){
							ioErrList.addSecure(applicationOptions.toString());
						}
					}
					return Boolean.FALSE;
				}
			} else {
				// a null argument is skipped as a single value, so only advance by one
				i--;
				currIsOption = true;
			}
			
			
			// unknown option
			if(!currIsOption) {
				if(hasCmdList) {
					ioErrList.addSecure("unknown option '"+currArg+"' used!!!");
					if (applicationOptions != null){
						ioErrList.addSecure(applicationOptions.toString());
					}
				}
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}
}
