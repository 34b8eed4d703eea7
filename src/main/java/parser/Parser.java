package parser;

import java.util.ArrayList;

/**
 * Matches arguments exactly against registered option names. Everything unmatched is returned as
 * an operand.
 */
public class Parser {

	/**
	 * Speicher für Options-Objekte
	 */
	ArrayList<Option> options;

	public Parser() {
		options = new ArrayList<Option>();
	}

	/**
	 * @param match option name
	 * @param hasValue true if the option has an argument value
	 * @param nameValue name of the value for the help text
	 * @param description description for printing in help text
	 *
	 * @return Option object that can be used for getValue and hasOption after parse
	 **/
	public Option addOption(String match, boolean hasValue, String nameValue, String description) {
		Option result = new Option(match, hasValue, nameValue, description);
		options.add(result);
		return result;
	}

	/**
	 * Builds the usage line followed by one help line per option.
	 **/
	public String getUsage(String operands) {
		// Help text is aligned to column 12. For example, "-help" (5 chars) gets 7 padding spaces.
		String indent = "            ";
		String usage = "";
		int i; // Laufindex

		for (i = 0; i < options.size(); i++) {
			Option op = options.get(i);
			usage += " [" + op.match +
					(op.hasValue ? " " + op.nameValue : "") + "]";
		}
		if (operands != null)
			usage += " " + operands;
		usage += "\r\n";
		for (i = 0; i < options.size(); i++) {
			Option op = options.get(i);
			String name = op.match + (op.hasValue ? " " + op.nameValue : "");
			if (name.length() < indent.length())
				usage += ("\r\n" + name + indent.substring(name.length()) + op.description);
			else
				usage += ("\r\n" + name + "\r\n" + indent + op.description);
		}
		return usage;
	}

	/**
	 * @param args are the commandline arguments to be parsed
	 *
	 * @return array with operands in the arguments
	 **/
	public String[] parse(String[] args) throws ParserException {
		ArrayList<String> operands = new ArrayList<String>();
		// Reset so a second parse does not report options from an earlier one.
		for (int i = 0; i < options.size(); i++) {
			Option o = options.get(i);
			o.present = false;
			o.value = null;
		}
		for (int i = 0; i < args.length; i++) {
			boolean ok = false;
			for (int j = 0; j < options.size() && !ok; j++) {
				if (options.get(j).match.equals(args[i])) {
					Option o = options.get(j);
					o.present = true;
					ok = true;
					if (o.hasValue) {
						// The next argument is taken as the value even if it matches an option
						// name. If an option repeats, its last value wins.
						i++;
						if (i >= args.length)
							throw new ParserException("Value is missing for parameter " + o.match);
						o.value = args[i];
					}
				}
			}
			if (!ok)
				operands.add(args[i]);
		}
		String[] result = new String[operands.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = operands.get(i);
		}
		return result;
	}

	/**
	 * @param option is the option that is tested
	 *
	 * @return true if the option is present
	 **/
	public boolean hasOption(Option option) {
		return option.present;
	}

	/**
	 * @param option is the option that is returned
	 *
	 * @return value argument for the corresponding option
	 **/
	public String getValue(Option option) {
		return option.value;
	}
}
