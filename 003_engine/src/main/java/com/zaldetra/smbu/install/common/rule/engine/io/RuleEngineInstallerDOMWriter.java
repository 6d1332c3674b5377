/*
 * Serializes an Installer object graph to XML through the inherited DOMWriter, using UTF-8 for
 * every destination. print makes a new DOM document and asks marshalInstaller for the root
 * element. The private marshal methods then walk down through stage groups, stages, command
 * groups, commands and condition groups, and each returns an Element that its caller appends in
 * order. Conditions and commands are routed by their type string to the matching marshal method,
 * and nested groups are handled by recursion. An object whose type string matches no branch adds
 * nothing to the output. Most optional values are written only when non-null, so absent data
 * leaves no empty attribute or element behind.
 */
package com.zaldetra.smbu.install.common.rule.engine.io;

import com.zaldetra.install.utility.io.xml.DOMWriter;
import com.zaldetra.install.utility.math.set.IntegerSet;
import com.zaldetra.smbu.install.common.rule.engine.Command;
import com.zaldetra.smbu.install.common.rule.engine.CommandArray;
import com.zaldetra.smbu.install.common.rule.engine.CommandGroup;
import com.zaldetra.smbu.install.common.rule.engine.ConfigurationCommand;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;
import com.zaldetra.smbu.install.common.rule.engine.InstallMode;
import com.zaldetra.smbu.install.common.rule.engine.Installer;
import com.zaldetra.smbu.install.common.rule.engine.Stage;
import com.zaldetra.smbu.install.common.rule.engine.StageGroup;
import com.zaldetra.smbu.install.common.rule.engine.ar.state.change.RestartARServerCommand;
import com.zaldetra.smbu.install.common.rule.engine.ar.state.change.StartARServerCommand;
import com.zaldetra.smbu.install.common.rule.engine.ar.state.change.StopARServerCommand;
import com.zaldetra.smbu.install.common.rule.engine.cmdb.diag.CmdbDiagCommand;
import com.zaldetra.smbu.install.common.rule.engine.cmdb.driver.CmdbDriverCommand;
import com.zaldetra.smbu.install.common.rule.engine.conditions.ARVersionCondition;
import com.zaldetra.smbu.install.common.rule.engine.conditions.Condition;
import com.zaldetra.smbu.install.common.rule.engine.conditions.ConditionGroup;
import com.zaldetra.smbu.install.common.rule.engine.conditions.ExtensionConditionProxy;
import com.zaldetra.smbu.install.common.rule.engine.conditions.PropertyCondition;
import com.zaldetra.smbu.install.common.rule.engine.conditions.VersionCondition;
import com.zaldetra.smbu.install.common.rule.engine.driver.DriverCommand;
import com.zaldetra.smbu.install.common.rule.engine.exec.ExecCommand;
import com.zaldetra.smbu.install.common.rule.engine.extension.ExtensionCommand;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikCommand;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikCommandLineArguments;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

/**
 * Adds to the generic DOMWriter only the mapping from installer model objects to elements and
 * attributes. Element creation, text-element encoding and the actual output all come through
 * inherited methods such as createElement, encodeTextValue and print.
 */
public class RuleEngineInstallerDOMWriter extends DOMWriter implements RuleEngineInstallerConstants 
{

	// There are a number of constructors for this class in order
	// to accommodate the various DOMWriter super class constructors
	
    public RuleEngineInstallerDOMWriter(File file) throws IOException {
		// Each constructor passes its target straight to the matching superclass constructor and
		// then sets the XML encoding to UTF-8, so every instance declares the same encoding
		// whatever its destination.
		super(file);
		setXMLEncoding("UTF-8");
	}

	public RuleEngineInstallerDOMWriter(File file, boolean append)
			throws IOException {
		super(file, append);
		setXMLEncoding("UTF-8");
	}

	public RuleEngineInstallerDOMWriter(FileDescriptor fd) {
		super(fd);
		setXMLEncoding("UTF-8");
	}

	public RuleEngineInstallerDOMWriter(String fileName) throws IOException {
		super(fileName);
		setXMLEncoding("UTF-8");
	}

	public RuleEngineInstallerDOMWriter(String fileName, boolean append)
			throws IOException {
		super(fileName, append);
		setXMLEncoding("UTF-8");
	}

	public RuleEngineInstallerDOMWriter(OutputStream outputStream)
			throws IOException {
		super(outputStream);
		setXMLEncoding("UTF-8");
    }
    
    /**
     * Write out the contents of the {@link Installer} object graph to the underlying {@link OutputStream} as stream of characters, without a newline.
     * 
     * @param installer {@link Installer}
     * @throws FactoryConfigurationError In the event of an exception configuring the DOM
     * @throws ParserConfigurationException In the event of an error when marshalling or writing the {@link Installer} object graph as XML
     * @see #println(Installer)
     */
	public void print(Installer installer) throws FactoryConfigurationError, ParserConfigurationException {
		try {
			// Automatic indenting is switched on at the start of every installer print, before the
			// document is built, so callers do not have to configure it.
			setAutomaticIndenting(true);
			// A new document replaces document_ on each call, so elements from an earlier
			// installer never end up in this one.
			document_ = createNewDocument();
			// The whole element tree is built before anything is attached to the document. If
			// marshalling fails, control jumps to the catch block and print(document_) is never
			// reached.
			Element configurationElement = marshalInstaller(installer);
			document_.appendChild(configurationElement);
			print(document_);
		} catch (Exception e) {
			// Any Exception, checked or unchecked, is printed to standard error and rethrown as
			// ParserConfigurationException, so callers handle one checked type.
			// FactoryConfigurationError is an Error, so it is not caught and propagates as
			// declared. initCause is used because ParserConfigurationException has no constructor
			// that takes a cause.
			e.printStackTrace();
			ParserConfigurationException failure = new ParserConfigurationException(e.toString());
			failure.initCause(e);
			throw failure;
		}

	}
	
    /**
     * Write out the contents of the {@link Installer} object graph to the underlying {@link OutputStream} as stream of characters, and
     * then write out a newline.
     * 
     * @param installer {@link Installer}
     * @throws FactoryConfigurationError In the event of an exception configuring the DOM
     * @throws ParserConfigurationException In the event of an error when marshalling or writing the {@link Installer} object graph as XML
     * @see #print(Installer)
     */
	public void println(Installer installer) throws FactoryConfigurationError, ParserConfigurationException {
		// The newline is written only after print returns normally. If print throws, the newline
		// is skipped and the exception reaches the caller.
		print(installer);
		println();
	}

	/**
	 * Marshal the Installer object graph as an XML DOM.
	 * 
	 * @param installer
	 *            {@link Installer}
	 * @return Element
	 */
	private Element marshalInstaller(Installer installer) {
		// name and rule_engine_version are set only when non-null, so a missing value leaves the
		// attribute out rather than writing an empty one.
		Element result = createElement("installer");

		String name = installer.getName();
		if (name != null) {
			result.setAttribute("name", name);
		}

		String ruleEngineVersion = installer.getVersion();
		if (ruleEngineVersion != null) {
			result.setAttribute("rule_engine_version", ruleEngineVersion);
		}

		// Stage groups are appended in list order. A null list gives an installer element with
		// attributes only.
		List<StageGroup> stageGroups = installer.getStageGroups();
		if (stageGroups != null) {
			Iterator<StageGroup> iter = stageGroups.iterator();
			while (iter.hasNext()) {
				result.appendChild(marshalStageGroup(iter.next()));
			}
		}

		return result;
	}

	/**
	 * Marshal a stage_group as an XML DOM.
	 * 
	 * @param stageGroup
	 *            {@link StageGroup}
	 * @return Element
	 */
	private Element marshalStageGroup(StageGroup stageGroup) {
		// Children are appended in a fixed order: condition group, install modes, stages, then
		// note. This holds regardless of the order in which the model was filled.
		Element result = createElement("stage_group");

		String name = stageGroup.getName();
		if (name != null) {
			result.setAttribute("name", name);
		}

		String dir = stageGroup.getDir();
		if (dir != null) {
			result.setAttribute("dir", dir);
		}

		String env = stageGroup.getEnv();
		if (env != null) { 
			result.setAttribute("env", env);
		}

		// Add a condition group(if there is one)
		Condition condition = stageGroup.getCondition();
		// Only a condition whose type string is condition_group is written here. A stage group
		// holding any other single condition type gets no condition element at all.
		if (condition != null
				&& condition.getConditionType().equals("condition_group")) {
			result.appendChild(marshalConditionGroup((ConditionGroup) condition));
		}

		// Add any install modes
		Iterable<InstallMode> installModes = stageGroup.getInstallModes();
		// Install modes come as an Iterable and are null-checked. A null value simply produces no
		// install_mode children.
		if (installModes != null) {
			Iterator<InstallMode> installModesIter = installModes.iterator();
			while (installModesIter.hasNext()) {
				result.appendChild(marshalInstallMode(installModesIter.next()));
			}
		}

		List<Stage> stages = stageGroup.getStages();
		if (stages != null) {
			Iterator<Stage> stagesIter = stages.iterator();
			while (stagesIter.hasNext()) {
				result.appendChild(marshalStage(stagesIter.next()));
			}
		}

		String note = stageGroup.getNote();
		if (note != null) {
			// The note is written as a child text element, not as an attribute, and always after
			// the stages.
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}

	/**
	 * Marshal a condition_group tag as an XML DOM.
	 * 
	 * @param conditionGroup
	 *            {@link ConditionGroup}
	 * @return Element
	 */
	private Element marshalConditionGroup(ConditionGroup conditionGroup) {
		Element result = createElement("condition_group");

		String logic = conditionGroup.getLogic().toString();
		if (logic != null) {
			result.setAttribute("logic", logic);
		}

		// The conditions list is iterated without a null check, so a group must carry a list,
		// possibly empty. An empty list gives a condition_group element whose only content is its
		// logic attribute.
		List<Condition> conditions = conditionGroup.getConditions();
		Condition condition = null;
		Iterator<Condition> iterConditions = conditions.iterator();
		while (iterConditions.hasNext()) {
			condition = iterConditions.next();
			// The type string selects one of five branches, and each branch casts to the class for
			// that string. An unrecognised string is skipped silently. Nested groups recurse, so
			// the element tree mirrors the condition tree to any depth. Example: a group holding
			// [property_condition, condition_group[version_condition]] gives a property_condition
			// element followed by a condition_group element that contains a version_condition
			// element.
			String conditionType = condition.getConditionType();
			if (conditionType.equals("condition_group")) {
				result.appendChild(marshalConditionGroup((ConditionGroup) condition));
			}

			else if (conditionType.equals("ar_version_condition")) {
				result.appendChild(marshalARVersionCondition((ARVersionCondition) condition));
			}

			else if (conditionType.equals("property_condition")) {
				result.appendChild(marshalPropertyCondition((PropertyCondition) condition));
			}

			else if (conditionType.equals("version_condition")) {
				result.appendChild(marshalVersionCondition((VersionCondition) condition));
			}

			else if (conditionType.equals("extension_condition")) {
				result.appendChild(marshalExtensionConditionProxy((ExtensionConditionProxy) condition));
			}
		}

		return result;
	}

	/**
	 * Marshal an ar_version_condition tag as an XML DOM.
	 * 
	 * @param arVersionCondition
	 *            {@link ARVersionCondition}
	 * @return Element
	 */
	private Element marshalARVersionCondition(
			ARVersionCondition arVersionCondition) {
		// Unlike version_condition, no guid is written here. Each of the three values becomes an
		// attribute only when it is non-null.
		Element result = createElement("ar_version_condition");

		String versionOperand = arVersionCondition.getVersionOperand();
		String patchOperand = arVersionCondition.getPatchOperand();
		String operation = arVersionCondition.getOperation();

		if (versionOperand != null) {
			result.setAttribute("version_operand", versionOperand);
		}

		if (patchOperand != null) {
			result.setAttribute("patch_operand", patchOperand);
		}

		if (operation != null) {
			result.setAttribute("operation", operation);
		}

		return result;
	}

	/**
	 * Marshal a property_condition as an XML DOM.
	 * 
	 * @param propertyCondition
	 *            {@link PropertyCondition}
	 * @return {@link Element}
	 */
	private Element marshalPropertyCondition(PropertyCondition propertyCondition) {
		Element result = createElement("property_condition");

		// All six values are strings copied verbatim into attributes, ignore_case included. A
		// condition with every value null gives an empty property_condition element.
		String guid = propertyCondition.getGUID();
		String operand = propertyCondition.getOperand();
		String propertyName = propertyCondition.getPropertyName();
		String operation = propertyCondition.getOperation();
		String ignoreCase = propertyCondition.getIgnoreCase();
		String status = propertyCondition.getStatus();

		if (guid != null) {
			result.setAttribute("guid", guid);
		}

		if (operand != null) {
			result.setAttribute("operand", operand);
		}

		if (propertyName != null) {
			result.setAttribute("property_name", propertyName);
		}

		if (operation != null) {
			result.setAttribute("operation", operation);
		}

		if (ignoreCase != null) {
			result.setAttribute("ignore_case", ignoreCase);
		}

		if (status != null) {
			result.setAttribute("status", status);
		}

		return result;
	}

	/**
	 * Marshal a version_condition as an XML DOM.
	 * 
	 * @param versionCondition
	 *            {@link VersionCondition}
	 * @return {@link Element}
	 */
	private Element marshalVersionCondition(VersionCondition versionCondition) {
		Element result = createElement("version_condition");

		// guid is written first, then the operands and the operation, each only when non-null.
		String guid = versionCondition.getGUID();
		String versionOperand = versionCondition.getVersionOperand();
		String patchOperand = versionCondition.getPatchOperand();
		String operation = versionCondition.getOperation();

		if (guid != null) {
			result.setAttribute("guid", guid);
		}

		if (versionOperand != null) {
			result.setAttribute("version_operand", versionOperand);
		}

		if (patchOperand != null) {
			result.setAttribute("patch_operand", patchOperand);
		}

		if (operation != null) {
			result.setAttribute("operation", operation);
		}

		return result;
	}

	/**
	 * Marshal an extension_condition tag as an XML DOM.
	 * 
	 * @param extensionConditionProxy
	 *            {@link ExtensionConditionProxy}
	 * @return {@link Element}
	 */
	private Element marshalExtensionConditionProxy(
			ExtensionConditionProxy extensionConditionProxy) {
		// Values are written as child text elements rather than attributes, in the order
		// class_name, arguments, note. getArguments() is iterated without a check, so it must
		// return a list, possibly empty. Unlike marshalExtensionCommand, the class name and
		// arguments are written untrimmed.
		Element result = createElement("extension_condition");

		String className = extensionConditionProxy.getClassName();
		List<String> arguments = extensionConditionProxy.getArguments();
		Iterator<String> iterArguments = arguments.iterator();
		String note = extensionConditionProxy.getNote();

		if (className != null) { 
			result.appendChild(encodeTextValue("class_name", className));
		}
		while (iterArguments.hasNext()) {
			result.appendChild(encodeTextValue("argument", iterArguments.next()));
		}
		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}

	/**
	 * Marshal an install_mode as an XML DOM.
	 * 
	 * @param installMode
	 *            {@link InstallMode}
	 * @return Element
	 */
	private Element marshalInstallMode(InstallMode installMode) {
		Element result = createElement("install_mode");
		// getType() is dereferenced directly, so every install mode must have a type. The
		// attribute text is whatever that type's toString returns.
		String type = installMode.getType().toString();

		if (type != null) {
			result.setAttribute("type", type);
		}

		return result;
	}

	/**
	 * Marshal a stage tag as an XML DOM.
	 * 
	 * @param stage
	 *            {@link Stage}
	 * @return Element
	 */
	private Element marshalStage(Stage stage) {
		// The attributes level, dir and env are set first. Children follow in the order condition
		// group, commands, note.
		Element result = createElement("stage");

		String level = stage.getLevel();
		String dir = stage.getDir();
		String env = stage.getEnv();

		if (level != null) {
			result.setAttribute("level", level);
		}
		if (dir != null) {
			result.setAttribute("dir", dir);
		}
		if (env != null) {
			result.setAttribute("env", env);
		}

		// The condition is cast to ConditionGroup, so a stage's condition must be null or a
		// condition group. The stage-group writer checks the type string first, but this method
		// relies on the cast alone.
		ConditionGroup conditionGroup = (ConditionGroup) stage.getCondition();
		// getCommands() is iterated unchecked, so it must return an iterable, possibly empty.
		Iterable<Command> commands = stage.getCommands();
		Iterator<Command> iterCommands = commands.iterator();
		String note = stage.getNote();

		if (conditionGroup != null) {
			result.appendChild(marshalConditionGroup(conditionGroup));
		}
		while (iterCommands.hasNext()) {
			Command command = iterCommands.next();
			// The type string picks one of eleven marshal methods and the matching cast, and an
			// unrecognised string adds nothing. The same chain appears again in
			// marshalCommandGroup. A new command type must be added to both chains to be written
			// both inside stages and inside command groups.
			String commandType = command.getCommandType();

			if (commandType.equals("command_group")) {
				result.appendChild(marshalCommandGroup((CommandGroup) command));
			}

			else if (commandType.equals("rik_command")) {
				result.appendChild(marshalRikCommand((RikCommand) command));
			}

			else if (commandType.equals("driver_command")) {
				result
						.appendChild(marshalDriverCommand((DriverCommand) command));
			}
			
			else if (commandType.equals("cmdb_driver_command")) {
				result.appendChild(marshalCmdbDriverCommand((CmdbDriverCommand) command));
			}
			
			else if (commandType.equals("cmdb_diag_command")) {
				result.appendChild(marshalCmdbDiagCommand((CmdbDiagCommand) command));
			}

			else if (commandType.equals("start_ar_server_command")) {
				result
						.appendChild(marshalStartARServerCommand((StartARServerCommand) command));
			}

			else if (commandType.equals("stop_ar_server_command")) {
				result
						.appendChild(marshalStopARServerCommand((StopARServerCommand) command));

			}

			else if (commandType.equals("restart_ar_server_command")) {
				result
						.appendChild(marshalRestartARServerCommand((RestartARServerCommand) command));
			}

			else if (commandType.equals("exec_command")) {
				result.appendChild(marshalExecCommand((ExecCommand) command));

			}

			else if (commandType.equals("extension_command")) {
				result
						.appendChild(marshalExtensionCommand((ExtensionCommand) command));
			}
			
			else if (commandType.equals("configuration_command")) {
				result
						.appendChild(marshalConfigurationCommand((ConfigurationCommand) command));
			}

		}

		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}

	/**
	 * Marshal a command_group as an XML DOM.
	 * 
	 * @param commandGroup
	 *            {@link CommandGroup}
	 * @return {@link Element}
	 */
	private Element marshalCommandGroup(CommandGroup commandGroup) {
		// Same layout as a stage, except that the attributes are name, dir and env and there is no
		// level attribute.
		Element result = createElement("command_group");

		String env = commandGroup.getEnv();
		String dir = commandGroup.getDir();
		String name = commandGroup.getName();
		
		if (name != null) {
			result.setAttribute("name", name);
		}
		if (dir != null) {
			result.setAttribute("dir", dir);
		}
		if (env != null) {
			result.setAttribute("env", env);
		}

		// As with stages, the condition is cast without a type check, so it must be null or a
		// ConditionGroup.
		ConditionGroup conditionGroup = (ConditionGroup) commandGroup
				.getCondition();
		Iterable<Command> commands = commandGroup.getCommands();
		Iterator<Command> iterCommands = commands.iterator();
		String note = commandGroup.getNote();

		if (conditionGroup != null) {
			result.appendChild(marshalConditionGroup(conditionGroup));
		}
		while (iterCommands.hasNext()) {
			Command command = iterCommands.next();
			String commandType = command.getCommandType();

			if (commandType.equals("command_group")) {
				// A nested command group recurses into this method. Groups can therefore nest to
				// any depth and appear in the same order as in the model.
				result.appendChild(marshalCommandGroup((CommandGroup) command));
			}

			else if (commandType.equals("rik_command")) {
				result.appendChild(marshalRikCommand((RikCommand) command));
			}

			else if (commandType.equals("driver_command")) {
				result
						.appendChild(marshalDriverCommand((DriverCommand) command));
			}	
			
			else if (commandType.equals("cmdb_driver_command")) {
				result.appendChild(marshalCmdbDriverCommand((CmdbDriverCommand) command));
			}
			
			else if (commandType.equals("cmdb_diag_command")) {
				result.appendChild(marshalCmdbDiagCommand((CmdbDiagCommand) command));
			}

			else if (commandType.equals("start_ar_server_command")) {
				result
						.appendChild(marshalStartARServerCommand((StartARServerCommand) command));
			}

			else if (commandType.equals("stop_ar_server_command")) {
				result
						.appendChild(marshalStopARServerCommand((StopARServerCommand) command));

			}

			else if (commandType.equals("restart_ar_server_command")) {
				result
						.appendChild(marshalRestartARServerCommand((RestartARServerCommand) command));
			}

			else if (commandType.equals("exec_command")) {
				result.appendChild(marshalExecCommand((ExecCommand) command));

			}

			else if (commandType.equals("extension_command")) {
				result
						.appendChild(marshalExtensionCommand((ExtensionCommand) command));
			}
			
			else if (commandType.equals("configuration_command")) {
				result
						.appendChild(marshalConfigurationCommand((ConfigurationCommand) command));
			}

		}

		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}

	/**
	 * Marshal exit_code_interpreter as an XML DOM.
	 * 
	 * @param exitCodeInterpreter
	 *            {@link ExitCodeInterpreter}
	 * @return {@link Element}
	 */
	private Element marshalExitCodeInterpreter(
			ExitCodeInterpreter exitCodeInterpreter) {

		// Both code lists are written as attributes only when non-null. An interpreter with
		// neither gives an empty exit_code_interpreter element.
		Element result = createElement("exit_code_interpreter");

		String warningCodes = exitCodeInterpreter.getWarningCodes();
		// STANDARD holds no code strings, so its failure set is written out to read back alike.
		String failureCodes = exitCodeInterpreter == ExitCodeInterpreter.STANDARD ? IntegerSet.NON_ZERO.toString() : exitCodeInterpreter.getFailureCodes();

		if (warningCodes != null) {
			result.setAttribute("warning_codes", warningCodes);
		}

		if (failureCodes != null) {
			result.setAttribute("failure_codes", failureCodes);
		}

		return result;
	}

	/**
	 * Marshal a rik_command as an XML DOM.
	 * 
	 * @param rikCommand
	 *            {@link RikCommand}
	 * @return {@link Element}
	 */
	private Element marshalRikCommand(RikCommand rikCommand) {
		
		Element result = createElement("rik_command");
		// getArguments() is dereferenced directly, so every rik command must carry an arguments
		// object. Each string option becomes its own child text element, rather than an attribute,
		// in the fixed order of the if blocks below.
		RikCommandLineArguments arguments = rikCommand.getArguments();

		String subCommand = arguments.getSubCommand();
		String logDir = arguments.getLogDir();
		String logName = arguments.getLogName();
		String file = arguments.getFile();
		String guid = arguments.getGuid();
		String componentMask = arguments.getComponentMask();
		String propertyName = arguments.getPropertyName();
		String propertyValue = arguments.getPropertyValue();
		String mode = arguments.getMode();
		String propertyStatus = arguments.getPropertyStatus();
		String serverInfoParameter = arguments.getServerInfoParameter();
		String serverInfoValue = arguments.getServerInfoValue();
		// The reader sets an option whenever its element is present, so an element is written
		// only for an option that was used.
		String outputToConsole = arguments.isOutputToConsoleOptionUsed() ? "true" : null;
		String noOutputToConsole = arguments.isNoOutputToConsoleOptionUsed() ? "true" : null;
		String noNewLog = arguments.isNoNewLogOptionUsed() ? "true" : null;
		String byPassOn = arguments.isBypassOnOptionUsed() ? "true" : null;
		String byPassOff = arguments.isBypassOffOptionUsed() ? "true" : null;
		ExitCodeInterpreter exitCodeInterpreter = rikCommand
				.getExitCodeInterpreter();
		String note = rikCommand.getNote();

		if (subCommand != null) {
			result.appendChild(encodeTextValue("subcommand", subCommand));
		}

		if (logDir != null) {
			result.appendChild(encodeTextValue("log_dir", logDir));
		}

		if (logName != null) {
			result.appendChild(encodeTextValue("log_name", logName));
		}

		// The file value is written under the element name file_name, the same name the driver
		// command writers use.
		if (file != null) {
			result.appendChild(encodeTextValue("file_name", file));
		}

		if (guid != null) {
			result.appendChild(encodeTextValue("guid", guid));
		}

		if (componentMask != null) {
			result.appendChild(encodeTextValue("component_mask", componentMask));
		}

		if (propertyName != null) {
			result.appendChild(encodeTextValue("property_name", propertyName));
		}

		if (propertyValue != null) {
			result.appendChild(encodeTextValue("property_value", propertyValue));
		}

		if (mode != null) {
			result.appendChild(encodeTextValue("mode", mode));
		}

		if (propertyStatus != null) {
			result
					.appendChild(encodeTextValue("property_status",
							propertyStatus));
		}

		if (serverInfoParameter != null) {
			result.appendChild(encodeTextValue("server_info_parameter",
					serverInfoParameter));
		}

		if (serverInfoValue != null) {
			result.appendChild(encodeTextValue("server_info_value",
					serverInfoValue));
		}

		// Each used flag becomes an element whose text is always true, and an unused flag leaves
		// no element. Example: if only the no-new-log option was used, the output gets a single
		// no_new_log element containing true and no other flag elements.
		if (outputToConsole != null) {
			result.appendChild(encodeTextValue("output_to_console",
					outputToConsole));
		}

		if (noOutputToConsole != null) {
			result.appendChild(encodeTextValue("no_output_to_console",
					noOutputToConsole));
		}

		if (noNewLog != null) {
			result.appendChild(encodeTextValue("no_new_log", noNewLog));
		}

		if (byPassOn != null) {
			result.appendChild(encodeTextValue("bypass_on", byPassOn));
		}

		if (byPassOff != null) {
			result.appendChild(encodeTextValue("bypass_off", byPassOff));
		}

		// The exit code interpreter and the note come last, after all option and flag elements.
		if (exitCodeInterpreter != null) {
			result
					.appendChild(marshalExitCodeInterpreter(exitCodeInterpreter));
		}

		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}

	/**
	 * Marshal a driver_command as an XML DOM.
	 * 
	 * @param driverCommand
	 *            {@link DriverCommand}
	 * @return {@link Element}
	 */
	private Element marshalDriverCommand(DriverCommand driverCommand) {
		// Child order is file_name, output, exit_code_interpreter, note, each written only when
		// non-null. The getters are called in a different order, so the order of the if blocks
		// alone decides the output order.
		Element result = createElement("driver_command");

		ExitCodeInterpreter exitCodeInterpreter = driverCommand
				.getExitCodeInterpreter();
		String output = driverCommand.getOutput();
		String fileName = driverCommand.getFileName();
		String note = driverCommand.getNote();

		if (fileName != null) {
			result.appendChild(encodeTextValue("file_name", fileName));
		}

		if (output != null) {
			result.appendChild(encodeTextValue("output", output));

		}

		if (exitCodeInterpreter != null) {
			result
					.appendChild(marshalExitCodeInterpreter(exitCodeInterpreter));
		}

		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;

	}
	
	private Element marshalCmdbDriverCommand(CmdbDriverCommand cmdbDriverCommand) {
		// Same shape and child order as driver_command. Only the root element name differs.
		Element result = createElement("cmdb_driver_command");

		ExitCodeInterpreter exitCodeInterpreter = cmdbDriverCommand.getExitCodeInterpreter();
		String output = cmdbDriverCommand.getOutput();
		String fileName = cmdbDriverCommand.getFileName();
		String note = cmdbDriverCommand.getNote();

		if (fileName != null) {
			result.appendChild(encodeTextValue("file_name", fileName));
		}

		if (output != null) {
			result.appendChild(encodeTextValue("output", output));
		}

		if (exitCodeInterpreter != null) {
			result.appendChild(marshalExitCodeInterpreter(exitCodeInterpreter));
		}

		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}

	private Element marshalCmdbDiagCommand(CmdbDiagCommand cmdbDiagCommand) {
		// Same shape and child order as driver_command, under the element name cmdb_diag_command.
		Element result = createElement("cmdb_diag_command");

		ExitCodeInterpreter exitCodeInterpreter = cmdbDiagCommand.getExitCodeInterpreter();
		String output = cmdbDiagCommand.getOutput();
		String fileName = cmdbDiagCommand.getFileName();
		String note = cmdbDiagCommand.getNote();

		if (fileName != null) {
			result.appendChild(encodeTextValue("file_name", fileName));
		}

		if (output != null) {
			result.appendChild(encodeTextValue("output", output));
		}

		if (exitCodeInterpreter != null) {
			result.appendChild(marshalExitCodeInterpreter(exitCodeInterpreter));
		}

		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}
	
	/**
	 * Marshal a start_ar_server_command as an XML DOM.
	 * 
	 * @param startARServerCommand
	 *            {@link StartARServerCommand}
	 * @return {@link Element}
	 */
	private Element marshalStartARServerCommand(
			StartARServerCommand startARServerCommand) {
		// wait_time is set as an attribute before any child is added. The exit code interpreter
		// and note then follow as children. The stop and restart writers below follow the same
		// pattern with their own element names.
		Element result = createElement("start_ar_server_command");
		
		String waitTime = startARServerCommand.getWaitTime();
		if (waitTime != null) {
			result.setAttribute("wait_time", waitTime);
		}
		ExitCodeInterpreter exitCodeInterpreter = startARServerCommand
				.getExitCodeInterpreter();
		String note = startARServerCommand.getNote();

		if (exitCodeInterpreter != null) {
			result
					.appendChild(marshalExitCodeInterpreter(exitCodeInterpreter));
		}

		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}

	/**
	 * Marshal a stop_ar_server_command as an XML DOM.
	 * 
	 * @param stopARServerCommand
	 *            {@link StopARServerCommand}
	 * @return {@link Element}
	 */
	private Element marshalStopARServerCommand(
			StopARServerCommand stopARServerCommand) {
		Element result = createElement("stop_ar_server_command");
		String waitTime = stopARServerCommand.getWaitTime(); 
		if (waitTime != null) {
			result.setAttribute("wait_time", waitTime);
		}
		ExitCodeInterpreter exitCodeInterpreter = stopARServerCommand
				.getExitCodeInterpreter();
		String note = stopARServerCommand.getNote();

		if (exitCodeInterpreter != null) {
			result
					.appendChild(marshalExitCodeInterpreter(exitCodeInterpreter));
		}

		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}

	/**
	 * Marshal a restart_ar_server_command as an XML DOM.
	 * 
	 * @param restartARServerCommand
	 *            {@link RestartARServerCommand}
	 * @return {@link Element}
	 */
	private Element marshalRestartARServerCommand(
			RestartARServerCommand restartARServerCommand) {
		Element result = createElement("restart_ar_server_command");
		String waitTime = restartARServerCommand.getWaitTime();
		if (waitTime != null) {
			result.setAttribute("wait_time", waitTime);
		}
		ExitCodeInterpreter exitCodeInterpreter = restartARServerCommand
				.getExitCodeInterpreter();
		String note = restartARServerCommand.getNote();

		if (exitCodeInterpreter != null) {
			result
					.appendChild(marshalExitCodeInterpreter(exitCodeInterpreter));
		}

		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}

	/**
	 * Marshal an exec_command tag as an XML DOM.
	 * 
	 * @param execCommand
	 *            {@link ExecCommand}
	 * @return Element
	 */
	private Element marshalExecCommand(ExecCommand execCommand) {
		
		Element result = createElement("exec_command");
		
		// getCommandArray() and its getCommands() are dereferenced without checks, so both must be
		// present. The list itself may be empty.
		CommandArray commands = execCommand.getCommandArray();
		List<String> listCommands = commands.getCommands();
		Iterator<String> iterCommands = listCommands.iterator();
		String output = execCommand.getOutput();
		ExitCodeInterpreter exitCodeInterpreter = execCommand
				.getExitCodeInterpreter();
		String note = execCommand.getNote();

		// The first entry is the executable, the rest are its arguments
		if (iterCommands.hasNext()) {
			// Example: the list [run.sh, -q, install] gives one executable element holding run.sh,
			// then two argument elements holding -q and install, in that order. An empty list
			// gives neither kind of element.
			result.appendChild(encodeTextValue("executable", iterCommands.next()));
		}
		while (iterCommands.hasNext()) {
			result.appendChild(encodeTextValue("argument", iterCommands.next()));
		}
		if (output != null) {
			result.appendChild(encodeTextValue("output", output));
		}
		if (exitCodeInterpreter != null) {
			result
					.appendChild(marshalExitCodeInterpreter(exitCodeInterpreter));
		}
		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}

	/**
	 * Marshal an extension_command tag as an XML DOM.
	 * 
	 * @param extensionCommand
	 *            {@link ExtensionCommand}
	 * @return Element
	 */
	private Element marshalExtensionCommand(
			ExtensionCommand extensionCommand) {
		
		Element result = createElement("extension_command");
		
		// The class name and every argument are trimmed before encoding, so surrounding whitespace
		// in the model is dropped. Because trim is called on each argument, every argument entry
		// must be non-null. The note is written unchanged.
		String className = extensionCommand.getClassName();
		List<String> arguments = extensionCommand.getArguments();
		Iterator<String> iterArguments = arguments.iterator();
		String note = extensionCommand.getNote();

		if (className != null) { 
			result.appendChild(encodeTextValue("class_name", className.trim()));
		}
		while (iterArguments.hasNext()) {
			result.appendChild(encodeTextValue("argument", iterArguments.next().trim()));
		}
		if (note != null) {
			result.appendChild(encodeTextValue("note", note));
		}

		return result;
	}
	

	/******************************************************/
	/******************************************************/
	/**************** ConfigurationCommand ***************/
	/******************************************************/	

	private Element marshalConfigurationCommand(
			ConfigurationCommand configurationCommand) {
		
		Element result = createElement("configuration_command");

		// continue_with_errors is set without a null check, unlike every other attribute in this
		// writer. The command has no child elements, not even a note.
		result.setAttribute("continue_with_errors", configurationCommand
				.getContinueWithErrors());

		return result;
	}

}
