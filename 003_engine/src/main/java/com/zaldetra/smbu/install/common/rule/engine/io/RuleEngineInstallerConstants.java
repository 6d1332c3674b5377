/*
 * Names the XML elements and attributes of the rule engine installer as String constants, grouped
 * by the ELEMENT_ and ATTRIBUTE_ prefixes and sorted alphabetically within each group. Interface
 * fields are implicitly public static final, so any implementing class can use these names
 * unqualified. Some text appears in both groups.
 */
package com.zaldetra.smbu.install.common.rule.engine.io;

/**
 * Holds the constants related to Rule Engine Installer Framework
 * 
 * Please also follow below convention for new constants
 * NOTE1: For Element constants (XML Tags), please make sure they are prefixed with "ELEMENT_" and documentation should be provided
 * NOTE2: For Attribute constants (XML Tags), please make sure they are prefixed with "ATTRIBUTE_" and documentation should be provided 
 *
 */
public interface RuleEngineInstallerConstants {

	/**
	 * Element names start here, and each constant's value is the exact tag text, in lower case
	 * with underscores.
	 */
	public static final String ELEMENT_AR_VERSION_CONDITION = "ar_version_condition";
	public static final String ELEMENT_ARGUMENT = "argument";
	/**
	 * bypass_on and bypass_off are two distinct tags rather than one tag carrying a value.
	 * output_to_console and no_output_to_console follow the same pattern.
	 */
	public static final String ELEMENT_BYPASS_OFF = "bypass_off";
	public static final String ELEMENT_BYPASS_ON = "bypass_on";
	public static final String ELEMENT_CLASS_NAME = "class_name";
	public static final String ELEMENT_CMDB_DIAG_COMMAND = "cmdb_diag_command";
	public static final String ELEMENT_CMDB_DRIVER_COMMAND = "cmdb_driver_command";
	public static final String ELEMENT_COMMAND_GROUP = "command_group";
	public static final String ELEMENT_COMPONENT_MASK = "component_mask";
	public static final String ELEMENT_CONDITION_GROUP = "condition_group";
	public static final String ELEMENT_CONFIGURATION_COMMAND = "configuration_command";
	public static final String ELEMENT_DRIVER_COMMAND = "driver_command";
	/**
	 * Identical to the string ExecCommand.getCommandType returns, but kept as a separate literal.
	 */
	public static final String ELEMENT_EXEC_COMMAND = "exec_command";
	public static final String ELEMENT_EXECUTABLE = "executable";
	public static final String ELEMENT_EXIT_CODE_INTERPRETER = "exit_code_interpreter";
	/**
	 * Identical to the string ExtensionCommand.getCommandType returns, so the tag and the command
	 * type stay in step only by hand.
	 */
	public static final String ELEMENT_EXTENSION_COMMAND = "extension_command";
	public static final String ELEMENT_EXTENSION_CONDITION = "extension_condition";
	public static final String ELEMENT_FILE_NAME = "file_name";
	/**
	 * The value "guid" is also ATTRIBUTE_GUID. Which constant applies depends on whether the name
	 * is read as a tag or as an attribute.
	 */
	public static final String ELEMENT_GUID = "guid";
	public static final String ELEMENT_INSTALL_MODE = "install_mode";
	public static final String ELEMENT_INSTALLER = "installer";
	public static final String ELEMENT_KEY_NAME = "key_name";
	public static final String ELEMENT_LOG_DIR="log_dir";
	public static final String ELEMENT_LOG_NAME="log_name";
	public static final String ELEMENT_MODE="mode";
	public static final String ELEMENT_NO_NEW_LOG = "no_new_log";
	public static final String ELEMENT_NO_OUTPUT_TO_CONSOLE = "no_output_to_console";
	public static final String ELEMENT_NOTE = "note";
	public static final String ELEMENT_OUTPUT="output";
	public static final String ELEMENT_OUTPUT_TO_CONSOLE = "output_to_console";
	public static final String ELEMENT_PROPERTY_CONDITION = "property_condition";
	/**
	 * The value "property_name" is also ATTRIBUTE_PROPERTY_NAME, so the same word can appear as a
	 * child element or as an attribute.
	 */
	public static final String ELEMENT_PROPERTY_NAME = "property_name";
	public static final String ELEMENT_PROPERTY_STATUS = "property_status";
	public static final String ELEMENT_PROPERTY_VALUE = "property_value";
	public static final String ELEMENT_REPLACE_STRING = "replace_string";	
	public static final String ELEMENT_RESTART_AR_SERVER_COMMAND = "restart_ar_server_command";
	/**
	 * rik_command sits among the other command tags such as exec_command and extension_command, in
	 * alphabetical order.
	 */
	public static final String ELEMENT_RIK_COMMAND = "rik_command";
	public static final String ELEMENT_SEARCH_STRING = "search_string";
	public static final String ELEMENT_SERVER_INFO_PARAMETER = "server_info_parameter";
	public static final String ELEMENT_SERVER_INFO_VALUE = "server_info_value";
	public static final String ELEMENT_STAGE = "stage";
	public static final String ELEMENT_STAGE_GROUP = "stage_group";
	public static final String ELEMENT_START_AR_SERVER_COMMAND = "start_ar_server_command";
	public static final String ELEMENT_STOP_AR_SERVER_COMMAND = "stop_ar_server_command";
	public static final String ELEMENT_SUBCOMMAND = "subcommand";
	public static final String ELEMENT_VERSION_CONDITION = "version_condition";		

	/**
	 * Attribute names start here, each with the ATTRIBUTE_ prefix that the interface javadoc asks
	 * for.
	 */
	public static final String ATTRIBUTE_ALLOW_MULTIPLE_ENTRY = "allow_multiple_entry";
	public static final String ATTRIBUTE_CONTINUE_WITH_ERRORS = "continue_with_errors";	
	public static final String ATTRIBUTE_DIR = "dir" ;
	public static final String ATTRIBUTE_ENV = "env";	
	/**
	 * failure_codes and warning_codes are separate attributes. Nothing here defines the format of
	 * their values.
	 */
	public static final String ATTRIBUTE_FAILURE_CODES="failure_codes";
	public static final String ATTRIBUTE_GUID = "guid";
	public static final String ATTRIBUTE_IGNORE_CASE = "ignore_case";	
	public static final String ATTRIBUTE_LEVEL = "level";
	public static final String ATTRIBUTE_LOGIC = "logic";
	public static final String ATTRIBUTE_NAME="name" ;
	public static final String ATTRIBUTE_OPERAND = "operand";
	public static final String ATTRIBUTE_OPERATION = "operation";
	public static final String ATTRIBUTE_PATCH_OPERAND = "patch_operand";
	public static final String ATTRIBUTE_PROPERTY_NAME = "property_name";
	/**
	 * Like the others, this constant gives only the attribute name. Any version comparison happens
	 * wherever the attribute is read.
	 */
	public static final String ATTRIBUTE_RULE_ENGINE_VERSION = "rule_engine_version";
	public static final String ATTRIBUTE_STATUS = "status";	
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_VERSION_OPERAND = "version_operand";
	public static final String ATTRIBUTE_WAIT_TIME = "wait_time";
	public static final String ATTRIBUTE_WARNING_CODES = "warning_codes";
}
