package com.id.shared.app.util;

import java.util.LinkedHashMap;
import java.util.Map;

import jargs.gnu.CmdLineParser;

/**
 * A command line parser that also keeps a help text for each option.
 */
public class CmdLineHelpParser extends CmdLineParser {

	private final Map<Option, String> helpTexts = new LinkedHashMap<Option, String>();

	public void addHelp(Option option, String helpText) {
		helpTexts.put(option, helpText);
	}
}
