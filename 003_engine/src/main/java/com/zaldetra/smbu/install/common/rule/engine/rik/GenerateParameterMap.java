/*
 * Converts server connection arguments and RIK command-line arguments into a ParameterMap of
 * string parameters. An instance only holds the two argument sets. The static getParameterMap
 * reads those sets and adds one Parameter for each value that is present, so absent values leave
 * no entry. When only connection arguments are given, defaultArguments fills in a log directory, a
 * log name, a property status and three switch flags. A main method prints the resulting map for a
 * sample connection.
 */
package com.zaldetra.smbu.install.common.rule.engine.rik;

import com.zaldetra.arsys.rik.Parameter;
import com.zaldetra.arsys.rik.Parameter.ParameterType;
import com.zaldetra.arsys.rik.ParameterMap;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.install.utility.text.StringResolver;
import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.GlobalRuleEngineProperties;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikCommandLineArguments.RikCommandLineOption;

public class GenerateParameterMap {

	/**
	 * These package-private fields are read directly by getParameterMap, and a null field makes it
	 * skip that whole group of parameters.
	 */
	ArServerConnectionArguments connectionArguments;
	RikCommandLineArguments arguments;
	/**
	 * Property status that defaultArguments sets, passed on as the string "0".
	 */
	public static final String DEFAULT_PROPERTY_STATUS = "0";

	/**
	 * Instantiates a new generate parameter map.
	 */
	public GenerateParameterMap() {

	}

	/**
	 * Instantiates a new generate parameter map.
	 * 
	 * @param connectionArguments
	 *            the connection arguments
	 */
	public GenerateParameterMap(ArServerConnectionArguments connectionArguments) {
		this.connectionArguments = connectionArguments;
		// Because of this default set, a map built from this constructor carries the property
		// status and the no-output, no-new-log and bypass-off flags even though the caller gave no
		// command-line arguments.
		this.arguments = defaultArguments();
	}

	/**
	 * Instantiates a new generate parameter map.
	 * 
	 * @param connectionArguments
	 *            the connection arguments
	 * @param arguments
	 *            the arguments
	 */
	public GenerateParameterMap(ArServerConnectionArguments connectionArguments, RikCommandLineArguments arguments) {
		// Neither argument is checked here, and getParameterMap copes with either being null by
		// adding nothing for it.
		this.connectionArguments = connectionArguments;
		this.arguments = arguments;
	}

	/**
	 * Gets the parameter map.
	 * 
	 * @param gpm
	 *            the connection and command line arguments to convert
	 * @return the parameter map
	 */
	public static ParameterMap getParameterMap(GenerateParameterMap gpm) {
		// The map starts empty and is returned as is when both argument sets are null.
		ParameterMap pm = new ParameterMap();
		if (gpm.connectionArguments != null) {
			String host = gpm.connectionArguments.getHost();
			String password = gpm.connectionArguments.getPassword();
			String user = gpm.connectionArguments.getUser();
			String port = gpm.connectionArguments.getPort();
			String socket = gpm.connectionArguments.getSocket();
			// A connection value is added only when ParsingHelper.isNullOrEmpty rejects it as
			// neither null nor empty, so an empty password is left out of the map.
			if (!ParsingHelper.isNullOrEmpty(host, false)) {
				// Connection values are keyed by fixed single characters: x for host, p for
				// password, u for user and t for port.
				Parameter x = new Parameter('x', ParameterType.STRING, host);
				pm.addParameter(x);
			}

			if (!ParsingHelper.isNullOrEmpty(password, false)) {
				Parameter p = new Parameter('p', ParameterType.STRING, password);
				pm.addParameter(p);
			}

			if (!ParsingHelper.isNullOrEmpty(user, false)) {
				Parameter u = new Parameter('u', ParameterType.STRING, user);
				pm.addParameter(u);
			}

			if (!ParsingHelper.isNullOrEmpty(port, false)) {
				Parameter t = new Parameter('t', ParameterType.STRING, port);
				pm.addParameter(t);
			}

			if (!ParsingHelper.isNullOrEmpty(socket, false)) {
			}
		}
		if (gpm.arguments != null) {
			if (gpm.arguments.getLogDir() != null) {
				// Only the log directory goes through StringResolver.resolve, and every other
				// argument value is passed on unchanged.
				String log_directory = StringResolver.resolve(gpm.arguments.getLogDir());
				// Keys for command-line options come from the option mnemonic with its first
				// character dropped by substring(1), so a mnemonic such as "-abc" gives the key
				// "abc". A mnemonic of length zero would throw here.
				Parameter log_dir = new Parameter(RikCommandLineOption.log_dir.getMnemonic().substring(1),
						Parameter.ParameterType.STRING, log_directory);
				pm.addParameter(log_dir);
			}
			if (gpm.arguments.getLogName() != null) {
				Parameter log_name = new Parameter(RikCommandLineOption.log_name.getMnemonic().substring(1),
						Parameter.ParameterType.STRING, gpm.arguments.getLogName());
				pm.addParameter(log_name);
			}
			if (gpm.arguments.getFile() != null) {
				Parameter file_name = new Parameter(RikCommandLineOption.file_name.getMnemonic().substring(1),
						Parameter.ParameterType.STRING, gpm.arguments.getFile());
				pm.addParameter(file_name);
			}
			if (gpm.arguments.getGuid() != null) {
				Parameter guid = new Parameter(RikCommandLineOption.guid.getMnemonic().substring(1),
						Parameter.ParameterType.STRING, gpm.arguments.getGuid());
				pm.addParameter(guid);
			}
			if (gpm.arguments.getMode() != null) {
				Parameter mode = new Parameter(RikCommandLineOption.mode.getMnemonic().substring(1),
						Parameter.ParameterType.STRING, gpm.arguments.getMode());
				pm.addParameter(mode);
			}
			if (gpm.arguments.getPropertyValue() != null) {
				Parameter property_value = new Parameter(RikCommandLineOption.property_value.getMnemonic().substring(1),
						Parameter.ParameterType.STRING, gpm.arguments.getPropertyValue());
				pm.addParameter(property_value);
			}
			if (gpm.arguments.getComponentMask() != null) {
				Parameter component_mask = new Parameter(RikCommandLineOption.component_mask.getMnemonic()
						.substring(1), Parameter.ParameterType.STRING, gpm.arguments.getComponentMask());
				pm.addParameter(component_mask);
			}
			if (gpm.arguments.getPropertyName() != null) {
				Parameter property_name = new Parameter(RikCommandLineOption.property_name.getMnemonic()
						.substring(1), Parameter.ParameterType.STRING, gpm.arguments.getPropertyName());
				pm.addParameter(property_name);
			}
			// The only check is for null, so an empty status string is still added.
			if (gpm.arguments.getPropertyStatus() != null) {
				Parameter property_status = new Parameter(RikCommandLineOption.property_status.getMnemonic()
						.substring(1), Parameter.ParameterType.STRING, gpm.arguments.getPropertyStatus());
				pm.addParameter(property_status);
			}
			/** The server info value is only passed along with its parameter. */
			if (gpm.arguments.getServerInfoParameter() != null) {
				Parameter server_info_parameter = new Parameter(RikCommandLineOption.server_info_parameter.getMnemonic()
						.substring(1), Parameter.ParameterType.STRING, gpm.arguments.getServerInfoParameter());
				pm.addParameter(server_info_parameter);
				// A server info value is added only when a server info parameter is present, and
				// any value set on its own is ignored.
				if (gpm.arguments.getServerInfoValue() != null) {
					String serverInfoValue = gpm.arguments.getServerInfoValue();
					Parameter server_info_value = new Parameter(RikCommandLineOption.server_info_value.getMnemonic()
							.substring(1), Parameter.ParameterType.STRING, serverInfoValue);
					pm.addParameter(server_info_value);
				}
			}
			/** Server Component bypass */
			if (gpm.arguments.isBypassOnOptionUsed()) {
				// For flags, the boolean result is passed as the value while the type is still
				// STRING. Because of the enclosing test, that value is always true, and a false
				// flag adds no entry.
				Parameter isBypass = new Parameter(RikCommandLineOption.bypass_on.getMnemonic().substring(1),
						ParameterType.STRING, gpm.arguments.isBypassOnOptionUsed());
				pm.addParameter(isBypass);
			}
			// Each flag is tested on its own, so the map can hold both bypass_on and bypass_off if
			// both are set.
			if (gpm.arguments.isBypassOffOptionUsed()) {
				Parameter isBypassOff = new Parameter(RikCommandLineOption.bypass_off.getMnemonic().substring(1),
						ParameterType.STRING, gpm.arguments.isBypassOffOptionUsed());
				pm.addParameter(isBypassOff);
			}
			/** No new log option used */
			if (gpm.arguments.isNoNewLogOptionUsed()) {
				Parameter isNoNewLogOption = new Parameter(RikCommandLineOption.no_new_log.getMnemonic().substring(1),
						ParameterType.STRING, gpm.arguments.isNoNewLogOptionUsed());
				pm.addParameter(isNoNewLogOption);
			}
			// The console flags follow the same pattern as the bypass flags, with
			// no_output_to_console and output_to_console each added independently.
			if (gpm.arguments.isNoOutputToConsoleOptionUsed()) {
				Parameter isNoOutputToConsoleOption = new Parameter(RikCommandLineOption.no_output_to_console
						.getMnemonic().substring(1), ParameterType.STRING,
						gpm.arguments.isNoOutputToConsoleOptionUsed());
				pm.addParameter(isNoOutputToConsoleOption);
			}
			if (gpm.arguments.isOutputToConsoleOptionUsed()) {
				Parameter isOutputToConsoleOption = new Parameter(RikCommandLineOption.output_to_console.getMnemonic()
						.substring(1), ParameterType.STRING, gpm.arguments.isOutputToConsoleOptionUsed());
				pm.addParameter(isOutputToConsoleOption);
			}
		}
		return pm;
	}

	private static RikCommandLineArguments defaultArguments() {
		RikCommandLineArguments arguments = new RikCommandLineArguments();
		// The log directory is stored as the path string of the global default, and
		// getParameterMap later resolves it.
		arguments.setLogDir((GlobalRuleEngineProperties.getDefaultRikLogDir().getPath()));
		arguments.setLogName(GlobalRuleEngineProperties.getDefaultRikLogFile());
		arguments.setPropertyStatus(DEFAULT_PROPERTY_STATUS);
		// Only three switches are turned on here: no output to console, no new log, and bypass
		// off. Bypass on and output to console keep whatever RikCommandLineArguments sets by
		// default.
		arguments.setNoOutputToConsoleOptionUsed(true);
		arguments.setNoNewLogOptionUsed(true);
		arguments.setBypassOffOptionUsed(true);
		return arguments;
	}

	public static void main(String[] args) {
		ArServerConnectionArguments connectionArguments = new ArServerConnectionArguments("Demo", "",
				"arserver.example", "0");
		// Uses the one-argument constructor, so the printed map also includes the default
		// command-line parameters.
		GenerateParameterMap gpm = new GenerateParameterMap(connectionArguments);
		// Prints both argument sets through their toString before the map, so they can be compared
		// with the parameters produced.
		System.out.println(gpm.connectionArguments + " " + gpm.arguments);
		System.out.println(GenerateParameterMap.getParameterMap(gpm));
	}
}
