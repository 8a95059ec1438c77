package com.id.shared.gui.commandline.event;

import com.id.shared.kernel.BCommandComplete;
import com.id.shared.kernel.BCommandEvent;

/**
 * Class for generating a command for display by the commandline.
 * Supports being routed to a pop-up requiring user response.
 *
 */
public class BStandardOutCE extends BCommandEvent
{
    private String message = null;
    private boolean requiresResponse = false;

    // Message types
    public static final int kError = 1;
    /**
     * Message types run 1 to 4; messageType stays kInfo unless the five-argument constructor or
     * setMessageType changes it.
     */
    public static final int kInfo = 2;
    public static final int kQuestion = 3;
    public static final int kWarning = 4;

    private int messageType = kInfo;

    // Response sets
    private int userResponseOption = kDefaultOption;
    /**
     * userResponseOption starts as kDefaultOption and no constructor sets it; call
     * setUserResponseOption before dispatch to ask for another button set.
     */
    public static final int kDefaultOption = 0;
    public static final int kYesNoOption = 1;
    public static final int kYesNoCancelOption = 2;
    public static final int kOkCancelOption = 3;

    // Possible responses
    public static final int kYes = 0;
    public static final int kNo = 1;
    /**
     * kOK shares the value 0 with kYes, so a response must be read against the option set that was
     * asked for.
     */
    public static final int kOK = kYes;
    public static final int kCancel = 2;

    // Initial value indicates that no value has been passed back as yet.
    private int usersResponse = kNo;

    /**
     * Create a stdout &  prompt reader event with not response and default parameters
     * @param source Object The source of the event
     */
    public BStandardOutCE(Object source, String message)
    {
        // No completion object and no response required; the message type stays kInfo.
        this(source,message,false,null);
    }
    /**
     * Create a stdout &  prompt reader event that may require being routed to a pop-up dialog
     * @param source Object The source of the event
     * @param message String The message to handle
     * @param responseRequired boolean If true this event requires the end user to interact with it.
     */
    public BStandardOutCE(Object source, String message, boolean responseRequired, BCommandComplete complete)
    {
        super(source);
        this.message = message;
        requiresResponse = responseRequired;
        this.setCompletionObject(complete);
    }
    /**
     * Create a stdout &  prompt reader event that may require being routed to a pop-up dialog
     * @param source Object The source of the event
     * @param message String The message to handle
     * @param responseRequired boolean If true this event requires the end user to interact with it.
     * @param messageType - int Optional. If pop-up raised this indicates what pop-up to raise
     */
    public BStandardOutCE(Object source, String message,
                          boolean responseRequired, int messageType, BCommandComplete complete)
    {
        super(source);
        this.message = message;
        requiresResponse = responseRequired;
        this.messageType = messageType;
        this.setCompletionObject(complete);
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isResponseRequired()
    {
        return requiresResponse;
    }

    public int getUserResponseOption()
    {
        return userResponseOption;
    }

    public void setUserResponseOption(int option)
    {
        userResponseOption = option;
    }

    /**
     * Until this is called getUserResponse returns kNo, so an unanswered prompt reads as No.
     */
    public void setUserResponse(int response)
    {
        usersResponse = response;
    }
    public int getUserResponse()
    {
        return usersResponse;
    }

    public void setMessageType(int type)
    {
        messageType = type;
    }
    public int getMessageType()
    {
        return messageType;
    }
}
