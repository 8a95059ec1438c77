package com.id.shared.app.util;

public class AbdaTextFormat {

	private AbdaTextFormat() {}
	
	public static String format(String abdaText) {
		if (abdaText == null || abdaText.indexOf('~') < 0) return abdaText;
		String newText = abdaText.replaceAll("(~c)|(~f)|(~h)|(~k)|(~u)|(~w)", "");
		newText = newText.replaceAll("(~b)|(~g)", " "); // ~g und ~b werden zu einem Blank umgewandelt
		newText = newText.replaceAll("~i", "  "); // ~i wird zu zwei Blanks umgewandelt
		newText = newText.replaceAll("~n", "\n"); // ~n wird zu einem Zeilenumbruch umgewandelt
		return newText;
	}

	public static String format(String abdaText, int width) {
		return wrap(format(abdaText), width);
	}

	public static String wrap(String text, int width) {
	    width = (width < 1) ? 80 : width;
	    StringBuilder builder = new StringBuilder();
	    char c;
	    int p, n, len;
	    // n counts the characters of the current line including the current one
	    for(p = 0, len = text.length(), n = 1; p < len; ++p, ++n) {
	        c = text.charAt(p);
	        builder.append(c);
	        //newline?
	        if(c == '\n') { n = 0; continue; }
	        //Boundary hit?
	        if(n >= width && Character.isWhitespace(c)) {
	            //-->start a new line after the whitespace
	            if(c != '\n') builder.append('\n');
	            n = 0;
	        }
	    }
	    return builder.toString();
	}
	
}
