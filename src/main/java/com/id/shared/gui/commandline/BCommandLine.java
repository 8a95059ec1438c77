package com.id.shared.gui.commandline;

import com.id.shared.BSleep;
import com.id.shared.BStringList;
import com.id.shared.debug.Assertion;
import com.id.shared.debug.Debug;
import com.id.shared.gui.commandline.event.BClearCmdCE;
import com.id.shared.gui.commandline.event.BEnableRemoteCE;
import com.id.shared.gui.commandline.event.BExecuteCommandCE;
import com.id.shared.gui.commandline.event.BGetEnvironmentCE;
import com.id.shared.gui.commandline.event.BHandleStdOutCE;
import com.id.shared.gui.commandline.event.BLogCmdCE;
import com.id.shared.gui.commandline.event.BRegisterCmdCE;
import com.id.shared.gui.commandline.event.BSetCmdStreamCE;
import com.id.shared.gui.commandline.event.BStandardOutCE;
import com.id.shared.gui.commandline.event.BUnRegisterCmdCE;
import com.id.shared.kernel.BBlockingComplete;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to register commads so that they can be accessed
 * using a command prompt. Commands are registered using events to allow
 * them to be registered in the environment or via a gui interface.
 *
 */
public class BCommandLine extends BPlugin implements BEnvironment
{
	private final Logger logger = LoggerFactory.getLogger(BCommandLine.class);

	//used for writing the shell
	private PrintStream out = System.out;
	private InputStream in = System.in;

	/**
	 * Set only while runProgram waits for a program, then cleared.
	 */
	private OutputStream stdinRedirector = null;

	int lineNumber;

	//if true, then the core will run. If false, then it won't.
	private boolean run = true;

	//if true then echo lines read from input
	private boolean echoPrompt = false;

	//holds a list of all commands that have been registered
	private final Hashtable commands = new Hashtable();

	//If false then BStandardOutCEs wont be handled
	private boolean handleStdEvents = true;

	//main store for environmental variables.
	private final Hashtable environment = new Hashtable();
	private final BStringList history = new BStringList();
	private int historyCount = 0;

	//Used to prevent server commands from being registered till the server is booted
	private boolean booted = false;

	//used to prevent the interpreter of registering the remote command twice
	private boolean remoteEnabled = false;

	/**
	 * Register core commands. Process parameters as commands.
	 */
	public void setup(BStringList parameters)
	{
		//register event handled by core
		dispatchEvent(new BRegisterCmdCE(this, "quit", new onQuit()));
		dispatchEvent(new BRegisterCmdCE(this, "load", new onLoad()));
		dispatchEvent(new BRegisterCmdCE(this, "unload", new onUnLoad()));
		dispatchEvent(new BRegisterCmdCE(this, "list", new onList()));
		dispatchEvent(new BRegisterCmdCE(this, "help", new onHelp()));
		dispatchEvent(new BRegisterCmdCE(this, "exec", new onExec()));
		dispatchEvent(new BRegisterCmdCE(this, "debug", new onDebug()));
		dispatchEvent(new BRegisterCmdCE(this, "set", new onSet()));
		dispatchEvent(new BRegisterCmdCE(this, "echo", new onEcho()));
		dispatchEvent(new BRegisterCmdCE(this, "history", new onHistory()));
		dispatchEvent(new BRegisterCmdCE(this, "sleep", new onSleep()));
		dispatchEvent(new BRegisterCmdCE(this, "java", new onRun()));
		dispatchEvent(new BRegisterCmdCE(this, "clear", new onClear()));
		dispatchEvent(new BRegisterCmdCE(this, "log", new onLog()));

		setEnvironment("clobber", "off");
		setEnvironment("prompt", "# > ");

		// Index 0 is skipped. Each later parameter is run as a script through exec, in order,
		// before the interpreter thread exists.
		for(int i = 1; i < parameters.getCount(); i++)
		{
			Debug.doPrintln("Executing " + parameters.get(i));
			process(new BStringList("exec " + parameters.get(i)), in, out);
		}
	}


	public void onBCommandEvent(Object sender, BCommandEvent event)
	{
		if(event instanceof BBootCE)
		{
			booted = true;

			// The boot event completes before the interpreter thread starts, so the booter is not
			// held up. booted is set first so later loads see the server as up.
			event.doComplete(0);

			//run the interpreter in a seperate thread
			Runnable run = new Runnable()
			{
				public void run()
				{
					start();
				}
			};
			// The read loop blocks on input, so it gets its own thread and this handler returns at
			// once.
			new Thread(run, "Command line").start();
			logger.info("Command line started.");
		}
		else if(event instanceof BRegisterCmdCE)
		{
			BRegisterCmdCE check = (BRegisterCmdCE)event;
			if(check.getCommand() == null || check.getOnCommand() == null)
			{
				check.doComplete(-1);
			}
			else
			{
				Debug.doPrintln("registering command " + check.getCommand());
				// Registering an existing name replaces the previous handler. A null name or
				// handler completes with -1.
				commands.put(check.getCommand(), check);
				check.doComplete(1);
			}
		}
		else if(event instanceof BUnRegisterCmdCE)
		{
			BUnRegisterCmdCE check = (BUnRegisterCmdCE)event;
			if(check.getCommand() == null)
			{
				check.doComplete(-1);
			}
			else
			{
				Debug.doPrintln("unregistering command " + check.getCommand());
				// Removing a name that was never registered still completes with 1.
				commands.remove(check.getCommand());
				check.doComplete(1);
			}
		}
		else if(event instanceof BGetEnvironmentCE)
		{
			BGetEnvironmentCE check = (BGetEnvironmentCE)event;
			check.setEnvironment(this);
			event.doComplete(1);
		}
		else if(event instanceof BSetCmdStreamCE)
		{
			BSetCmdStreamCE check = (BSetCmdStreamCE)event;
			Debug.doPrintln("Assigning new IO streams");

			if(check.getInputStream() != null)
			{
				// The new stream replaces the old one before the old one is closed. A failed close
				// is only reported.
				InputStream oldin = in;
				in = check.getInputStream();
				//close the old input stream if possiable.
				try
				{
					oldin.close();
				}
				catch(IOException e)
				{
					Debug.doPrintln("Error setting new IO streams: " + e);
				}
			}
			if(check.getOutputStream() != null)
			{
				out = check.getOutputStream();
				// Debug output follows the shell's output stream.
				Debug.setOutputStream(out);
			}
			// The echo flag is always updated, even when both streams are null.
			echoPrompt = check.getEcho();
			event.doComplete(1);
		}
		else if(event instanceof BExecuteCommandCE)
		{
			//remote execution is not handled here
			event.doComplete(-1);
		}
		else if(event instanceof BEnableRemoteCE)
		{
			if(((BEnableRemoteCE)event).getEnableRemote())
			{
				// The flag keeps "r" from being registered twice or unregistered when absent.
				if(!remoteEnabled)
				{
					dispatchEvent(new BRegisterCmdCE(this, "r", new onRemote()));
					remoteEnabled = true;
				}
			}
			else
			{
				if(remoteEnabled)
				{
					dispatchEvent(new BUnRegisterCmdCE(this, "r"));
					remoteEnabled = false;
				}
			}
		}
		else if(event instanceof BHandleStdOutCE)
		{
			BHandleStdOutCE check = (BHandleStdOutCE)event;
			handleStdEvents = check.getHandleEvents();
			event.doComplete(1);
		}
		else if(event instanceof BStandardOutCE)
		{
			if(handleStdEvents)
			{
				BStandardOutCE check = (BStandardOutCE)event;
				switch(check.getMessageType())
				{
					case BStandardOutCE.kError:
						out.print("Error: ");
						break;
					case BStandardOutCE.kInfo:
						out.print("Information: ");
						break;
					case BStandardOutCE.kQuestion:
						out.print("Question: ");
						break;
					case BStandardOutCE.kWarning:
						out.print("Warning: ");
						break;
					default:
						Assertion.doAssert(false, "Invalid messageType");
						break;
				}
				out.println(check.getMessage());

				if(check.isResponseRequired())
				{
					// Only option 2 passes this assertion.
					Assertion.doAssert(check.getUserResponseOption() == BStandardOutCE.kYesNoCancelOption, "NYI");
					//display the possiable responses to the user
					switch(check.getUserResponseOption())
					{
						case BStandardOutCE.kDefaultOption:
							//no possiable errors
							break;
						case BStandardOutCE.kYesNoOption:
							out.print("(Y)es/(N)o :");
							break;
						case BStandardOutCE.kYesNoCancelOption:
							out.print("(Y)es/(N)o/(C)ancel :");
							break;
						case BStandardOutCE.kOkCancelOption:
							out.print("(O)K/(C)ancel :");
							break;
						default:
							Assertion.doAssert(false, "Invalid responseOption");
							break;
					}

					//read input from the user
					try
					{
						int input;
						while((input = in.read()) != -1)
						{
							// The first recognised key sets the response and ends the read.
							// Newline counts as yes/OK, escape as cancel,
							// and other characters are ignored. Responses are 0 yes/OK, 1 no, 2
							// cancel.
							if("oOyY\n".indexOf((char)input) != -1)
							{
								check.setUserResponse(BStandardOutCE.kYes);
								break;
							}
							else if("cC\033".indexOf((char)input) != -1) //27 = escape
							{
								check.setUserResponse(BStandardOutCE.kCancel);
								break;
							}
							else if("nN".indexOf((char)input) != -1)
							{
								check.setUserResponse(BStandardOutCE.kNo);
								break;
							}
						}
						// The rest of the answer's line is not read as a command.
						while(input != '\n' && input != -1)
						{
							input = in.read();
						}
					}
					catch(IOException e)
					{
						//treat any error as a cancel request
						check.setUserResponse(BStandardOutCE.kCancel);
					}
				}

				event.doComplete(1);
			}
		}
	}

	/**
	 * get the value of the requested environmental variable
	 *
	 * @param key The environmental variable you want to check
	 * @return The value of the requested variable or null if the variable doesnt exist
	 */
	public String getEnvironment(String key)
	{
		synchronized(environment)
		{
			return(String)environment.get(key);
		}
	}

	/**
	 * Assigns a new value to the requested environmental variable. If the environment variable
	 * does not exist, then it will be created.
	 *
	 * @param key The environmental variable you want to assign
	 * @param value The value that the variable will be assigned
	 */
	public void setEnvironment(String key, String value)
	{
		synchronized(environment)
		{
			// Hashtable rejects a null key or value with NullPointerException.
			environment.remove(key);
			environment.put(key, value);
		}
	}

	/**
	 * Called to process input parameters
	 *
	 * @param in input parameters extracted from line
	 */
	void process(BStringList in, InputStream is, PrintStream os)
	{
		//expand any variables
		for(int i = 0; i < in.getCount(); i++)
		{
			// Expansion runs before the redirection scan, so "> $f" writes to the file named by f.
			// An unknown variable becomes an empty argument rather than being dropped.
			if(in.get(i).startsWith("$"))
			{
				String value = getEnvironment(in.get(i).substring(1));
				if(value == null)
				{
					in.set(i, "");
				}
				else
				{
					in.set(i, value);
				}
			}
		}

		InputStream fis = is;
		PrintStream fos = os;
		boolean closeInput = false;
		boolean closeOutput = false;
		try
		{
			//Check to see if we need to redirect the input or outputs streams
			for(int i = 0; i < in.getCount(); i++)
			{
				// The operator and the file name after it are removed so the command never sees
				// them as arguments.
				if(in.get(i).equals("<"))
				{
					Debug.doPrintln("Redirect input stream");
					in.remove(i);
					String name = in.get(i);
					in.remove(i);
					i--;

					File input = new File(name);
					if(!input.exists())
					{
						out.println("Input file does not exist");
						return;
					}
					fis = new FileInputStream(name);
					closeInput = true;
				}
				else if(in.get(i).equals(">"))
				{
					Debug.doPrintln("Redirect output stream");
					in.remove(i);
					String name = in.get(i);
					in.remove(i);
					i--;

					//output to a file
					File output = new File(name);
					if(output.exists())
					{
						// Setup sets clobber to "off", and a value can never be null because
						// Hashtable refuses null values. Only "on" allows an existing file to be
						// deleted; any other value refuses the redirect.
						if(getEnvironment("clobber").equals("on"))
						{
							output.delete();
						}
						else
						{
							//illegal to redirect to an existing file
							out.println("Output file exists and clobber is off");
							return;
						}
					}
					fos = new PrintStream(new FileOutputStream(name, false));
					closeOutput = true;
				}
				else if(in.get(i).equals(">>"))
				{
					Debug.doPrintln("Redirect output stream (append)");
					in.remove(i);
					String name = in.get(i);
					in.remove(i);
					i--;

					//output to a file
					fos = new PrintStream(new FileOutputStream(name, true));
					closeOutput = true;
				}
				else if(in.get(i).equals("|"))
				{
					Debug.doPrintln("Pipe output");
					//piping is not implemented
					Debug.doPrintln("NYI");

					// The pipe token is dropped, and the rest of the line stays as arguments of
					// the same command.
					in.remove(i);
				}
			}

			//remove slahes from parameters
			for(int i = 0; i < in.getCount(); i++)
			{
				// Each backslash is deleted and the character after it is skipped, so a backslash
				// escapes the next one: a\\b becomes a\b. This runs after variable expansion and
				// redirection, so \$x stays literal as $x and \> is passed on as a plain >
				// argument.
				StringBuilder build = new StringBuilder(in.get(i));
				for(int j = 0; j < build.toString().length(); j++)
				{
					if(build.charAt(j) == '\\')
					{
						build.deleteCharAt(j);
					}
				}
				in.set(i, build.toString());
			}

			if(in.getCount() > 0)
			{
				String command = in.get(0);

				//Check external programs
				if(command.startsWith("!"))
				{
					runProgram(in, closeInput ? fis : null, fos);
				}
				else
				{
					//Check for matching command
					BRegisterCmdCE check = (BRegisterCmdCE)commands.get(command);
					if(check == null)
					{
						// Written to the caller's stream, not to any redirect target.
						os.println("Unknown command " + command);
						os.println("");
					}
					else
					{
						// "command" is set before the handler runs and "return" after it, so a
						// script can test $return from the last command.
						setEnvironment("command", command);
						int ret = check.getOnCommand().onCommand(in, fis, fos);
						setEnvironment("return", ret + "");
					}
				}
			}

		}
		catch(IOException e)
		{
			out.println(e.getMessage());
		}
		finally
		{
			//close the redirected streams
			if(closeInput)
			{
				try
				{
					fis.close();
				}
				catch(IOException e)
				{
					out.println(e.getMessage());
				}
			}
			if(closeOutput)
			{
				fos.close();
			}
		}
	}

	private boolean runProgram(BStringList in, InputStream fis, OutputStream fos)
	{
		//Launch any other commands
		String[] cmd = new String[in.getCount()];
		// The leading "!" is stripped: "!ls -l" becomes {"ls", "-l"}.
		cmd[0] = in.get(0).substring(1);
		for(int i = 1; i < in.getCount(); i++)
			cmd[i] = in.get(i);

		Debug.doPrintln("Executing command");
		try
		{
			Process p = Runtime.getRuntime().exec(cmd);

			//set up the new streams
			StreamPump stdOut = new StreamPump(p.getInputStream(), fos);
			StreamPump stdErr = new StreamPump(p.getErrorStream(), fos);
			// Non-null only while an external program runs.
			stdinRedirector = p.getOutputStream(); //writing to this stream will be redirected to stdin
			if(fis != null)
			{
				// "< FILE": the file is the program's standard input, closed at the file's end
				new StreamPump(fis, stdinRedirector, true);
			}
			else
			{
				// no redirect: the program gets an empty standard input
				stdinRedirector.close();
			}

			//wait for program to terminate and for its output to be copied
			p.waitFor();
			stdOut.join();
			stdErr.join();
			stdOut.close();
			stdErr.close();
			stdinRedirector = null;
			return true;
		}
		catch(Exception e)
		{
			Debug.doPrintln("Error running program", e);
			return false;
		}
	}

	/**
	 * Runs the interactive read loop until the input ends, then shuts down the kernel.
	 */
	private void start()
	{
		while(run)
		{
			while(run)
			{
				String prompt_string = getEnvironment("prompt");
				// Each '#' in the prompt prints the line counter: "# > " with lineNumber 3 shows
				// "3 > ". The prompt variable must stay set; setup provides it.
				for(int i = 0; i < prompt_string.length(); i++)
				{
					char c = prompt_string.charAt(i);
					if(c == '#')
					{
						out.print("" + lineNumber);
					}
					else
					{
						out.print(c);
					}
				}
				out.flush();

				String line = "";
				try
				{
					int input;
					// Input is read one byte at a time up to LF. CR is skipped so CRLF input
					// works, and end of stream ends the loop through the exception below.
					while((input = in.read()) != 10)
					{
						if(input == 13)
						{
							continue; //ignore carriage returns
						}
						if(input == -1)
						{
							run = false;
							throw new IOException("End of stream");
						}
						line += (char)input;
					}
					lineNumber++;

					//check history
					if(line.startsWith("!"))
					{
						String test = line.substring(1);

						if(test.equals("!"))
						{
							line = history.get(history.getCount() - 1);
						}
						else
						{
							try
							{
								// A negative number counts back from the current line: with
								// lineNumber 5, !-1 recalls history entry 5 - 1 - 1 = 3. A
								// positive number is a direct history index, matching the numbers
								// the history command prints.
								int loc = Integer.parseInt(test);
								if(loc < 0)
								{
									line = history.get(lineNumber + loc - 1);
								}
								else
								{
									line = history.get(loc);
								}
							}
							catch(NumberFormatException e)
							{
								//not a history number, keep the line as typed
							}
						}
					}

					if(echoPrompt)
					{
						out.println(line);
					}

					process(new BStringList(line), in, out);
					// The line is stored after it runs, in its expanded form, so recalling !!
					// never stores the !! text itself.
					history.add(line);
				}
				catch(Exception e)
				{
					// Any exception from reading or from a command leaves the inner loop. In that
					// case the line is not added to history.
					break;
				}
			}
		}

		getKernel().doShutdown();
	}

	/**
	 * Copies everything from an input stream to an output stream
	 * in its own thread.
	 *
	 */
	class StreamPump extends Thread
	{
		InputStream in = null;
		OutputStream out = null;
		boolean closeOut = false;

		StreamPump(InputStream in, OutputStream out)
		{
			this(in, out, false);
		}

		StreamPump(InputStream in, OutputStream out, boolean closeOut)
		{
			this.in = in;
			this.out = out;
			this.closeOut = closeOut;
			// The pump starts copying as soon as it is constructed.
			start();
		}

		public void run()
		{
			try
			{
				int read;
				// A read or write error ends the copy the same way end of stream does.
				while((read = in.read()) != -1)
				{
					out.write(read);
				}
				if(closeOut)
				{
					out.close();
				}
				Debug.doPrintln("Stream pump done");
			}
			catch(Exception e)
			{
				Debug.doPrintln("Stream pump done");
			}
		}

		public void close()
		{
			try
			{
				in.close();
			}
			catch(Exception ignor)
			{
			}
		}
	}


	/**
	 * Used to quit the shell.
	 */
	class onQuit implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			getKernel().doShutdown();
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "Quit the current application";
		}
	}


	/**
	 * Used to load plugins
	 */
	class onLoad implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			if(args.getCount() > 1)
			{
				// The command name is removed so the kernel receives the plugin name followed by
				// its parameters.
				args.remove(0);
				// load the plugin.
				getKernel().loadModule(args, booted);
			}
			else
			{
				out.println("Missing required parameter");
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "Load a bka plugin\nUsage: load plugin [parameters]";
		}
	}

	class onUnLoad implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			if(args.getCount() > 1)
			{
				for(int i = 1; i < args.getCount(); i++)
					getKernel().unloadModule(args.get(i));
			}
			else
			{
				out.println("Missing required parameter");
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "Unload a currently loaded plugin\nUsage: unload plugin [plugin...]";
		}
	}

	/**
	 * Used to list loaded modules
	 */
	class onList implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			Iterator iter = getKernel().getModuleList(null).iterator();
			while(iter.hasNext())
			{
				out.println((String)iter.next());
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "List the loaded modules";
		}
	}

	/**
	 * Used to execute a script file
	 */
	class onExec implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			// With no file name this stays null. Opening it then throws, and the command returns
			// -1.
			String scriptName = null;

			if(args.getCount() > 1)
			{
				scriptName = args.get(1);
			}
			else
			{
				Debug.doPrintln("Exec - wrong number of parameters");
			}

			FileReader scriptReader = null;
			try
			{
				scriptReader = new FileReader(scriptName);
				LineNumberReader lineReader = new LineNumberReader(scriptReader);
				String command;
				// Text after '#' is dropped and blank lines are skipped. Each line goes through
				// process, so scripts can call exec again.
				while((command = lineReader.readLine()) != null)
				{
					//filter out any comments
					int temp = command.indexOf('#');
					if(temp >= 0)
					{
						command = command.substring(0, temp);
					}
					command = command.trim();

					//process the command
					if(command.length() > 0)
					{
						process(new BStringList(command), in, out);
					}
				}
			}
			catch(Exception e)
			{
				Debug.doPrintln("Error executing " + scriptName + ": " + e);
				return -1;
			}
			finally
			{
				if(scriptReader != null)
				{
					try
					{
						scriptReader.close();
					}
					catch(IOException e)
					{
					}
				}
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "Executes a script file.\nUsage: exec <filename>";
		}
	}

	class onHelp implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			if(args.getCount() > 1)
			{
				String command = args.get(1);
				BRegisterCmdCE check = (BRegisterCmdCE)commands.get(command);
				if(check == null)
				{
					out.println("Unknown command " + command);
					out.println("");
				}
				else
				{
					out.println(check.getOnCommand().getHelp(args));
				}
			}
			else
			{
				//list all allowable help options
				out.println("Available commands");
				Enumeration e = commands.elements();
				while(e.hasMoreElements())
				{
					BRegisterCmdCE c = (BRegisterCmdCE)e.nextElement();
					out.println(c.getCommand());
				}
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "You can get help on a particular command by typing\nhelp <command>";
		}
	}

	class onDebug implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			if(args.getCount() > 1)
			{
				if(args.get(1).equalsIgnoreCase("on"))
				{
					// on sets verbose level 4, off sets 2.
					Debug.verbose_level = 4;
				}
				else if(args.get(1).equalsIgnoreCase("off"))
				{
					Debug.verbose_level = 2;
				}
				else
				{
					out.println("Unknown option");
				}
			}
			else
			{
				out.println("Missing required parameter");
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "Turn debug on and off\nUsage: debug [on|off]";
		}
	}

	/**
	 * Used to set environmental variables
	 */
	class onSet implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			// No arguments lists everything, "set x" sets x to empty, and "set x = 5" takes
			// exactly four tokens.
			if(args.getCount() == 1)
			{
				Set temp;

				synchronized(environment)
				{
					temp = environment.keySet();
				}

				for(String key : (Set<String>)temp)
				{
					out.print(key);
					String value = getEnvironment(key);
					if(value != null)
					{
						out.print(" = " + value);
					}
					out.println("");
				}
			}
			else if(args.getCount() == 2)
			{
				setEnvironment(args.get(1), "");
			}
			else if(args.getCount() == 4)
			{
				if(args.get(2).equals("="))
				{
					setEnvironment(args.get(1), args.get(3));
				}
				else
				{
					out.println("Missing required parameter");
				}
			}
			else
			{
				out.println("Missing required parameter");
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "Set environment variables\nUsage: set [key [ = value ] ]";
		}
	}

	/**
	 * Used to echo all parameters with their expanded meanings
	 */
	class onEcho implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			for(int i = 1; i < args.getCount(); i++)
			{
				out.print(args.get(i) + " ");
			}
			out.println("");
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "Echo all expanded parameters";
		}
	}

	/**
	 * Used to echo all the commands that have been previously called
	 */
	class onHistory implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			// Entry 0 is not listed. The printed numbers are the indexes that !n uses.
			for(int i = 1; i < history.getCount(); i++)
			{
				out.println("" + i + " " + history.get(i));
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "Show the command history";
		}
	}

	/**
	 * Allows remote commands to run on the server
	 */
	class onRemote implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			//remove the "r" from the command
			args.remove(0);

			//submit a new remote command
			BExecuteCommandCE remote = new BExecuteCommandCE(this, args, null);
			BBlockingComplete status = dispatchEventServerAndWait(remote);

			if(status.getStatus() == 1)
			{
				BStringList result = ((BExecuteCommandCE)status.getEvent()).getResult();
				int count = result.getCount();
				for(int i = 0; i < count; i++)
				{
					out.println(result.get(i));
				}
			}
			else
			{
				out.println("Error executing command");
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "Execute a command on the server\nUsage: r command [args]";
		}
	}

	/**
	 * Used for debuging, sleep a thread
	 */
	class onSleep implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			if(args.getCount() == 2)
			{
				// A non-numeric argument throws NumberFormatException out of this handler.
				long pause = Long.parseLong(args.get(1));
				Debug.doPrintln("Sleeping for " + pause);
				if(pause < 0)
				{
					out.println("Invalid time");
				}
				else
				{
					BSleep.doSleep(pause);
				}
			}
			else
			{
				out.println("missing parameter");
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "Sleep for a specified number of milliseconds\nUsage: sleep milliseconds";
		}
	}

	class RunClassThread extends Thread
	{
		private final String className;
		private final String[] args;

		public RunClassThread(String theClass, String[] theArgs)
		{
			className = theClass;
			args = theArgs;
		}

		public void run()
		{
			Class myClass = null;
			Object classInstance = null;
			Method cmdMethod = null;
			String startMethodName = "main";

			//make sure the input parameter is a class that can be loaded
			try
			{
				// A public no-argument constructor is required because an instance is created even
				// though main is called.
				ClassLoader loader = ClassLoader.getSystemClassLoader();
				//get hold of the class
				myClass = loader.loadClass(className);
				//create an instance of the class
				classInstance = myClass.newInstance();
				//now get the method to invoke
				cmdMethod = myClass.getMethod(startMethodName, Class.forName("[Ljava.lang.String;"));
				//assign parameters. Only one parameter expected. It's the
				//String array passed in through the args parameter of this method.
				Object[] pars = new Object[1];
				// The array is wrapped so invoke passes it as main's single String[] argument
				// instead of spreading it as varargs.
				pars[0] = args;
				cmdMethod.invoke(classInstance, pars);
			}
			catch(ClassNotFoundException e)
			{
				Debug.doPrintln("Error executing run-command", e);
			}
			catch(InstantiationException e)
			{
				Debug.doPrintln("Error executing run-command", e);
			}
			catch(IllegalAccessException e)
			{
				Debug.doPrintln("Error executing run-command", e);
			}
			catch(NoSuchMethodException e)
			{
				Debug.doPrintln("Error executing run-command", e);
			}
			catch(InvocationTargetException e)
			{
				Debug.doPrintln("Error executing run-command", e);
			}
		}
	}

	class onRun implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			if(args.getCount() >= 2)
			{
				try
				{
					RunClassThread rt = new RunClassThread(
							args.get(1),
							args.getSubstringList(2, args.getCount()).toArray());

					// The class runs in the background, so this command returns 0 without waiting
					// for main to finish.
					rt.setPriority(Thread.MIN_PRIORITY);
					rt.start();
				}
				catch(Exception e)
				{
					Debug.doPrintln("Error executing <run>", e);
					return -1;
				}
			}
			else
			{
				out.println("java - Missing required parameter");
			}
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "runs a class (must have a main-method)\nUsage: java class [args]";
		}
	}

	class onClear implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			// Clearing is done by whoever handles the clear event.
			dispatchEvent(new BClearCmdCE(this));
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "";
		}

	}

	class onLog implements BOnCommand
	{
		public int onCommand(BStringList args, InputStream in, PrintStream out)
		{
			dispatchEvent(new BLogCmdCE(this, args));
			return 0;
		}

		public String getHelp(BStringList args)
		{
			return "";
		}

	}
}
