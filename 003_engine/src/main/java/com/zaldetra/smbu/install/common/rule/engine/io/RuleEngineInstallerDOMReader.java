/*
 * Turns an XML rule-engine installer description into an in-memory Installer tree of stage groups,
 * stages, conditions and commands. Each readInstaller overload parses its source into a DOM
 * Document through the inherited parse methods and hands the root element to unmarshalInstaller.
 * From there, one private unmarshal method per element kind descends the tree, recursing for
 * nested condition groups and command groups. Every such method looks only at element children and
 * dispatches on the element name, so list-valued children keep document order and a repeated
 * single-valued child overwrites the earlier one. The constructor installs an entity resolver so
 * the rule engine DTD is loaded from the classpath.
 */
package com.zaldetra.smbu.install.common.rule.engine.io;

import com.zaldetra.install.utility.StringHelper;
import com.zaldetra.install.utility.io.xml.DOMReader;
import com.zaldetra.install.utility.math.set.IntegerSet;
import com.zaldetra.install.utility.parsing.ParsingHelper;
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
import com.zaldetra.smbu.install.common.rule.engine.driver.MessageIdInterpreter;
import com.zaldetra.smbu.install.common.rule.engine.exec.ExecCommand;
import com.zaldetra.smbu.install.common.rule.engine.extension.ExtensionCommand;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikCommand;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikCommandLineArguments;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads objects for the rule engine (RE) model from XML files, streams etc.
 * DOM is used as the access method for XML.
 */
public class RuleEngineInstallerDOMReader
    extends DOMReader
    implements RuleEngineInstallerConstants {
// Constructors
    /**
     * Default Constructor.
     *
     * @throws FactoryConfigurationError
     *             indicates configuration issues
     * @throws ParserConfigurationException
     *             indicates configuration issues
     */
    public RuleEngineInstallerDOMReader() throws FactoryConfigurationError, ParserConfigurationException {
        // Parser setup is inherited from DOMReader; a configuration failure there propagates as
        // the declared FactoryConfigurationError or ParserConfigurationException, and the resolver
        // below is never installed.
        super();

        //	Add the extended functionality for rule engine
        setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
                throws SAXException, IOException {
                // Matching uses contains rather than equality, so system ids such as
                // ../dtd/rule_engine.dtd or a full file path ending in that name all map to the
                // bundled copy.
                if (systemId.contains("rule_engine.dtd")) {
                    // The leading slash makes getResourceAsStream look the name up from the
                    // classpath root, so the package of the anonymous class returned by
                    // this.getClass() does not affect where the DTD is found.
                    return new InputSource(this.getClass().getResourceAsStream("/rule_engine.dtd"));
                } else { //	use the default
                    // Returning null tells the SAX parser to use its own default resolution for
                    // this system id, so every other external entity behaves as if no resolver
                    // were set.
                    return null;
                } //if
            }            // resolveEntity
        });
    }

// Installer level: the root has 1 installer
    /**
     * Reads an installer object from the XML file passed in.
     *
     * @param file
     *            the XML file
     *
     * @return the installer object parsed
     *
     * @throws SAXException
     *             when parsing issues occur
     * @throws IOException
     *             when IO issues occur
     */
    public Installer readInstaller(File file)
        throws SAXException, IOException {
        // The root element is passed on without checking its tag name, so whatever element is at
        // the root is treated as the installer; the other overloads follow the same two steps.
        final Document d = parse(file);
        return unmarshalInstaller(d.getDocumentElement());
    }

    /**
     * Reads an installer object from the XML file passed in.
     *
     * @param inputSource
     *            the XML InputSource
     *
     * @return the installer object parsed
     *
     * @throws SAXException
     *             when parsing issues occur
     * @throws IOException
     *             when IO issues occur
     */
    public Installer readInstaller(InputSource inputSource)
        throws SAXException, IOException {
        // Same flow as the File overload; the InputSource can carry its own system id and
        // encoding, which the parser uses when reading it.
        final Document d = parse(inputSource);
        return unmarshalInstaller(d.getDocumentElement());
    }

    /**
     * Reads an installer object from the XML stream passed in.
     *
     * @param inputStream
     *            the XML stream containing the installer info
     *
     * @return the installer object parsed
     *
     * @throws SAXException
     *             when parsing issues occur
     * @throws IOException
     *             when IO issues occur
     */
    public Installer readInstaller(InputStream inputStream)
        throws SAXException, IOException {
        final Document d = parse(inputStream);
        return unmarshalInstaller(d.getDocumentElement());
    }

    /**
     * Reads an installer object from the XML stream passed in.
     *
     * @param inputStream
     *            the XML stream containing the installer info
     * @param systemID
     *            the system id
     *
     * @return the installer object parsed
     *
     * @throws SAXException
     *             when parsing issues occur
     * @throws IOException
     *             when IO issues occur
     */
    public Installer readInstaller(InputStream inputStream, String systemID)
        throws SAXException, IOException {
        final Document d = parse(inputStream, systemID);
        return unmarshalInstaller(d.getDocumentElement());
    }

    /**
     * Reads an installer object from the XML file passed in.
     *
     * @param uri
     *            the path to the XML file
     *
     * @return the installer object parsed
     *
     * @throws SAXException
     *             when parsing issues occur
     * @throws IOException
     *             when IO issues occur
     */
    public Installer readInstaller(String uri)
        throws SAXException, IOException {
        final Document d = parse(uri);
        return unmarshalInstaller(d.getDocumentElement());
    }

    /**
     * Parse the installer element.
     *
     * @param n
     *            the node representing the installer node
     *
     * @return the installer
     */
    private Installer unmarshalInstaller(Node n) {
        // Both root attributes go to the Installer constructor exactly as getNamedItemValue
        // returns them, with no check here for presence or format.
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String name = getNamedItemValue(namedNodeMap, "name");
        final String ruleEngineVersion = getNamedItemValue(namedNodeMap, "rule_engine_version");
        final List<StageGroup> stageGroups = new ArrayList<StageGroup>();

        // Only stage_group element children are collected; any other element under the root is
        // ignored without error.
        final NodeList nchildren = n.getChildNodes();
        // DOM returns an empty NodeList for a node with no children, so in that case the loop
        // simply runs zero times; every unmarshal method below uses the same guard.
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                // Only ELEMENT_NODE children are examined, so whitespace text, comments and
                // processing instructions between elements fall into default and are dropped; the
                // same filtering is repeated in every child loop in this class.
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        if (curNodeName.equals("stage_group")) {
                            stageGroups.add(unmarshalStageGroup(curNode));
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nchildren

        // Stage groups are passed in document order, and the list is empty rather than null when
        // the root has no stage_group children.
        final Installer installer = new Installer(name, ruleEngineVersion, stageGroups);
        return installer;
    }

// Stage Group Level
    /**
     * Parse the stage group elements.
     *
     * @param n
     *            the node representing the stage group node
     *
     * @return the stage groups
     */
    private StageGroup unmarshalStageGroup(Node n) {
        // name, dir and env are kept as raw attribute strings; nothing here interprets dir or env.
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String name = getNamedItemValue(namedNodeMap, "name");
        final String dir = getNamedItemValue(namedNodeMap, "dir");
        final String env = getNamedItemValue(namedNodeMap, "env");

        // A stage group without a condition_group child keeps the shared ConditionGroup.NULL value
        // instead of an object built from XML.
        Condition condition = ConditionGroup.NULL;
        final List<InstallMode> installModes = new ArrayList<InstallMode>();
        final List<Stage> stages = new ArrayList<Stage>();
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        // If several condition_group children appear, each replaces the previous
                        // one, so only the last takes effect; note behaves the same way, whereas
                        // install_mode and stage elements accumulate in document order.
                        if (curNodeName.equals("condition_group")) {
                            condition = unmarshalConditionGroup(curNode);
                        } else if (curNodeName.equals("install_mode")) {
                            installModes.add(unmarshalInstallMode(curNode));
                        } else if (curNodeName.equals("stage")) {
                            stages.add(unmarshalStage(curNode));
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nchildren

        // Unlike unmarshalStage, empty install mode and stage lists are passed as empty lists
        // rather than being turned into null.
        final StageGroup stageGroup = new StageGroup(name, condition, installModes, stages, dir, env, note);
        return stageGroup;
    }

// Conditions
    /**
     * Parse the condition group element.
     *
     * @param n
     *             the node representing the condition group node
     *
     * @return the parsed condition group
     */
    private Condition unmarshalConditionGroup(Node n) {
        // logic is read as a raw string and converted by ConditionGroup.Logic.parseValue only
        // after all children are read; how an absent or unknown value is handled is decided there.
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String logic = getNamedItemValue(namedNodeMap, "logic");
        final List<Condition> conditions = new ArrayList<Condition>();

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        // Nested condition_group elements recurse into this same method, so
                        // conditions form a tree of any depth, e.g. an outer group over a
                        // property_condition and an inner group whose own logic combines two
                        // version_condition elements.
                        if (curNodeName.equals("condition_group")) {
                            conditions.add(unmarshalConditionGroup(curNode));
                        } else if (curNodeName.equals("ar_version_condition")) {
                            conditions.add(unmarshalARVersionCondition(curNode));
                        } else if (curNodeName.equals("property_condition")) {
                            conditions.add(unmarshalPropertyCondition(curNode));
                        } else if (curNodeName.equals("version_condition")) {
                            conditions.add(unmarshalVersionCondition(curNode));
                        } else if (curNodeName.equals("extension_condition")) {
                            conditions.add(unmarshalExtensionConditionProxy(curNode));
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nchildren

        // The child conditions are kept in document order inside the group; an element with no
        // recognised children produces a group with an empty list.
        final Condition conditionGroup = new ConditionGroup(conditions,
                ConditionGroup.Logic.parseValue(logic));
        return conditionGroup;
    }

    /**
     * Builds a version check purely from attributes; unlike unmarshalVersionCondition it reads no
     * guid, and it ignores any child elements.
     */
    private ARVersionCondition unmarshalARVersionCondition(Node n) {
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String versionOperand = getNamedItemValue(namedNodeMap, "version_operand");
        final String patchOperand = getNamedItemValue(namedNodeMap, "patch_operand");
        final String operation = getNamedItemValue(namedNodeMap, "operation");

        // Only the operation text is converted, through ARVersionCondition.Operation.parseValue;
        // both operands go through unchanged as strings.
        final ARVersionCondition arVersionCondition = new ARVersionCondition(versionOperand, patchOperand,
                ARVersionCondition.Operation.parseValue(operation));
        return arVersionCondition;
    }

    /**
     * Builds a property check purely from attributes; child elements, including a note, are not
     * read for this condition.
     */
    private PropertyCondition unmarshalPropertyCondition(Node n) {
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String guid = getNamedItemValue(namedNodeMap, "guid");
        final String operand = getNamedItemValue(namedNodeMap, "operand");
        final String propertyName = getNamedItemValue(namedNodeMap, "property_name");
        final String operation = getNamedItemValue(namedNodeMap, "operation");
        // The ignore_case text is turned into a boolean by StringHelper.decodeBoolean, with false
        // passed as the default for that call.
        final String ignoreCaseString = getNamedItemValue(namedNodeMap, "ignore_case");
        final boolean ignoreCase = StringHelper.decodeBoolean(ignoreCaseString, false);
        final String status = getNamedItemValue(namedNodeMap, "status");

        // The constructor takes propertyName before operand, the reverse of the order the
        // attributes are read in, so keep that order when adding or moving parameters.
        final PropertyCondition propertyCondition = new PropertyCondition(guid, propertyName, operand,
                PropertyCondition.Operation.parseValue(operation), ignoreCase, status);

        return propertyCondition;
    }

    /**
     * Reads the same three attributes as unmarshalARVersionCondition plus guid, and ignores child
     * elements in the same way.
     */
    private VersionCondition unmarshalVersionCondition(Node n) {
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String guid = getNamedItemValue(namedNodeMap, "guid");
        final String versionOperand = getNamedItemValue(namedNodeMap, "version_operand");
        final String patchOperand = getNamedItemValue(namedNodeMap, "patch_operand");
        final String operation = getNamedItemValue(namedNodeMap, "operation");

        // guid goes first, then both operands, then the parsed operation; apart from that leading
        // guid the argument order matches the AR version condition.
        final VersionCondition condition = new VersionCondition(guid, versionOperand, patchOperand,
                VersionCondition.Operation.parseValue(operation));

        return condition;
    }

    /**
     * Unmarshals an ExtensionCondition instance
     *
     * @param n
     *             the extension condition node
     *
     * @return the extension condition
     */
    private ExtensionConditionProxy unmarshalExtensionConditionProxy(Node n) {
        // Unlike the other conditions, this one is configured by child elements rather than
        // attributes: one class_name, any number of argument elements in order, and a note.
        String className = null;
        final List<String> arguments = new ArrayList<String>();
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        // Text is stored untrimmed here, whereas unmarshalExtensionCommand trims
                        // the same elements, so whitespace around a class name in the XML reaches
                        // ExtensionConditionProxy unchanged.
                        if (curNodeName.equals("class_name")) {
                            className = readTextValue(curNode);
                        } else if (curNodeName.equals("argument")) {
                            arguments.add(readTextValue(curNode));
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nchildren

        // className stays null when no class_name child is present, and the argument list is empty
        // rather than null when there are no argument elements.
        final ExtensionConditionProxy extensionCondition = new ExtensionConditionProxy(className, arguments, note);
        return extensionCondition;
    }

    private InstallMode unmarshalInstallMode(Node n) {
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String type = getNamedItemValue(namedNodeMap, "type");

        // The type text goes straight to InstallMode.Type.valueOf with no trimming or case change,
        // so the name in the XML must be one valueOf accepts.
        final InstallMode installMode = new InstallMode(InstallMode.Type.valueOf(type));
        return installMode;
    }

// Stage Level
    /**
     * Unmarshals a stage instance
     *
     * @param n
     *             the stage node
     *
     * @return
     *             the stage
     */
    private Stage unmarshalStage(Node n) {
        // level, dir and env are taken as attribute strings; level is neither parsed nor
        // range-checked here.
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String level = getNamedItemValue(namedNodeMap, "level");
        final String dir = getNamedItemValue(namedNodeMap, "dir");
        final String env = getNamedItemValue(namedNodeMap, "env");
        // Not final, because an empty list is swapped for null after the child loop.
        List<Command> commands = new ArrayList<Command>();
        Condition condition = ConditionGroup.NULL;
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        // Each recognised command element is appended in document order, so the
                        // list order is the order the XML gives; command_group recurses into
                        // unmarshalCommandGroup, which accepts the same set of command elements.
                        if (curNodeName.equals("condition_group")) {
                            condition = unmarshalConditionGroup(curNode);
                        } else if (curNodeName.equals("command_group")) {
                            commands.add(unmarshalCommandGroup(curNode));
                        } else if (curNodeName.equals("rik_command")) {
                            commands.add(unmarshalRikCommand(curNode));
                        } else if (curNodeName.equals("driver_command")) {
                            commands.add(unmarshalDriverCommand(curNode));
                        } else if (curNodeName.equals("cmdb_driver_command")) {
                            commands.add(unmarshalCmdbDriverCommand(curNode));
                        } else if (curNodeName.equals("cmdb_diag_command")) {
                            commands.add(unmarshalCmdbDiagCommand(curNode));
                        } else if (curNodeName.equals("start_ar_server_command")) {
                            commands.add(unmarshalStartARServerCommand(curNode));
                        } else if (curNodeName.equals("stop_ar_server_command")) {
                            commands.add(unmarshalStopARServerCommand(curNode));
                        } else if (curNodeName.equals("restart_ar_server_command")) {
                            commands.add(unmarshalRestartARServerCommand(curNode));
                        } else if (curNodeName.equals("exec_command")) {
                            commands.add(unmarshalExecCommand(curNode));
                        } else if (curNodeName.equals("extension_command")) {
                            commands.add(unmarshalExtensionCommand(curNode));
                        } else if (curNodeName.equals("configuration_command")) {
                            commands.add(unmarshalConfigurationCommand(curNode));
                        } else if (curNodeName.equals("note")) {
                            // A later note replaces an earlier one, as does a later
                            // condition_group above.
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nchildren

        //
        //	clean up the commands if none specified
        //
        if (commands.size() == 0) {
            // This also applies to a stage holding only a condition or note, so code reading a
            // Stage sees null for a command-less stage, while unmarshalCommandGroup passes an
            // empty list in the same situation.
            commands = null;
        } //if

        final Stage stage = new Stage(level, condition, commands, dir, env, note);
        return stage;
    }

// Command Level
// Command Group
    private CommandGroup unmarshalCommandGroup(Node n) {
        // Mirrors the command dispatch in unmarshalStage and adds a name attribute; when a new
        // command element is introduced both if-chains must gain it, or it would be accepted in
        // one place and silently skipped in the other.
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String env = getNamedItemValue(namedNodeMap, "env");
        final String dir = getNamedItemValue(namedNodeMap, "dir");
        final String name = getNamedItemValue(namedNodeMap, "name");
        final List<Command> commands = new ArrayList<Command>();
        Condition condition = ConditionGroup.NULL;
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        // Nesting works by recursion, e.g. an outer command_group holding an
                        // exec_command and then an inner command_group yields a CommandGroup whose
                        // list is an ExecCommand followed by an inner CommandGroup.
                        if (curNodeName.equals("condition_group")) {
                            condition = unmarshalConditionGroup(curNode);
                        } else if (curNodeName.equals("command_group")) {
                            commands.add(unmarshalCommandGroup(curNode));
                        } else if (curNodeName.equals("rik_command")) {
                            commands.add(unmarshalRikCommand(curNode));
                        } else if (curNodeName.equals("driver_command")) {
                            commands.add(unmarshalDriverCommand(curNode));
                        } else if (curNodeName.equals("cmdb_driver_command")) {
                            commands.add(unmarshalCmdbDriverCommand(curNode));
                        } else if (curNodeName.equals("cmdb_diag_command")) {
                            commands.add(unmarshalCmdbDiagCommand(curNode));
                        } else if (curNodeName.equals("start_ar_server_command")) {
                            commands.add(unmarshalStartARServerCommand(curNode));
                        } else if (curNodeName.equals("stop_ar_server_command")) {
                            commands.add(unmarshalStopARServerCommand(curNode));
                        } else if (curNodeName.equals("restart_ar_server_command")) {
                            commands.add(unmarshalRestartARServerCommand(curNode));
                        } else if (curNodeName.equals("exec_command")) {
                            commands.add(unmarshalExecCommand(curNode));
                        } else if (curNodeName.equals("extension_command")) {
                            commands.add(unmarshalExtensionCommand(curNode));
                        } else if (curNodeName.equals("configuration_command")) {
                            commands.add(unmarshalConfigurationCommand(curNode));
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if

        // commands is passed even when empty, so unlike a stage a group with no command elements
        // keeps an empty list.
        final CommandGroup commandGroup = new CommandGroup(commands, name, condition, dir, env, note);
        return commandGroup;
    } // unmarshalCommandGroup

    /**
     * Builds both parsed code sets from the two attributes and also keeps the raw attribute
     * strings, so the interpreter carries the original text even when parsing fails.
     */
    private ExitCodeInterpreter unmarshalExitCodeInterpreter(Node n) {
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String warningCodes = getNamedItemValue(namedNodeMap, "warning_codes");
        final String failureCodes = getNamedItemValue(namedNodeMap, "failure_codes");
        // unparsable code sets are treated as absent
        IntegerSet warningCodeList;
        try {
            // isNullOrEmpty is checked first so a missing or empty attribute yields a null set
            // without calling the parser; otherwise parseIntegerSet turns the text into an
            // IntegerSet.
            warningCodeList = ParsingHelper.isNullOrEmpty(warningCodes, true) ? null : IntegerSet
                    .parseIntegerSet(warningCodes);
        } catch (final Throwable t) {
            warningCodeList = null;
        }
        IntegerSet failureCodeList;
        try {
            // Parsed separately from the warning codes, so an unparsable failure_codes value does
            // not discard valid warning codes, and vice versa.
            failureCodeList = ParsingHelper.isNullOrEmpty(failureCodes, true) ? null : IntegerSet
                    .parseIntegerSet(failureCodes);
        } catch (final Throwable t) {
            failureCodeList = null;
        }
        final ExitCodeInterpreter exitCodeInterpreter = new ExitCodeInterpreter(warningCodeList,
                failureCodeList);
        // The raw strings are set after construction whatever the parse outcome, e.g. an
        // unparsable failure_codes leaves the failure set null while its text is still stored via
        // setFailureCodes.
        exitCodeInterpreter.setFailureCodes(failureCodes);
        exitCodeInterpreter.setWarningCodes(warningCodes);

        return exitCodeInterpreter;
    }

    private RikCommand unmarshalRikCommand(Node n) {
        // Starts with a fresh RikCommandLineArguments and fills it one child element at a time; a
        // setting whose element is absent keeps whatever value the arguments object starts with.
        final RikCommandLineArguments arguments = new RikCommandLineArguments();
        // STANDARD stays in place unless an exit_code_interpreter child is present; every command
        // type in this reader that reads that element uses the same default.
        ExitCodeInterpreter exitCodeInterpreter = ExitCodeInterpreter.STANDARD;
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        // Each value element passes its text to the matching setter; a repeated
                        // element calls the setter again, so the last occurrence wins.
                        if (curNodeName.equals("subcommand")) {
                            arguments.setSubCommand(readTextValue(curNode));
                        } else if (curNodeName.equals("log_dir")) {
                            arguments.setLogDir(readTextValue(curNode));
                        } else if (curNodeName.equals("log_name")) {
                            arguments.setLogName(readTextValue(curNode));
                        } else if (curNodeName.equals("file_name")) {
                            arguments.setFile(readTextValue(curNode));
                        } else if (curNodeName.equals("guid")) {
                            arguments.setGuid(readTextValue(curNode));
                        } else if (curNodeName.equals("component_mask")) {
                            arguments.setComponentMask(readTextValue(curNode));
                        } else if (curNodeName.equals("property_name")) {
                            arguments.setPropertyName(readTextValue(curNode));
                        } else if (curNodeName.equals("property_value")) {
                            arguments.setPropertyValue(readTextValue(curNode));
                        } else if (curNodeName.equals("mode")) {
                            arguments.setMode(readTextValue(curNode));
                        } else if (curNodeName.equals("property_status")) {
                            arguments.setPropertyStatus(readTextValue(curNode));
                        } else if (curNodeName.equals("server_info_parameter")) {
                            arguments.setServerInfoParameter(readTextValue(curNode));
                        } else if (curNodeName.equals("server_info_value")) {
                            arguments.setServerInfoValue(readTextValue(curNode));
                        } else if (curNodeName.equals("output_to_console")) {
                            // This and the next four are flag elements: only their presence
                            // matters, their text is never read, and each sets its option to true,
                            // which nothing here sets back to false.
                            arguments.setOutputToConsoleOptionUsed(true);
                        } else if (curNodeName.equals("no_output_to_console")) {
                            arguments.setNoOutputToConsoleOptionUsed(true);
                        } else if (curNodeName.equals("no_new_log")) {
                            arguments.setNoNewLogOptionUsed(true);
                        } else if (curNodeName.equals("bypass_on")) {
                            // bypass_on and bypass_off are recorded independently, so a command
                            // listing both ends up with both flags set.
                            arguments.setBypassOnOptionUsed(true);
                        } else if (curNodeName.equals("bypass_off")) {
                            arguments.setBypassOffOptionUsed(true);
                        } else if (curNodeName.equals("exit_code_interpreter")) {
                            // Replaces the STANDARD default with an interpreter built from this
                            // child's warning_codes and failure_codes attributes; a later such
                            // child replaces an earlier one.
                            exitCodeInterpreter = unmarshalExitCodeInterpreter(curNode);
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nchildren

        final RikCommand rikCommand = new RikCommand(arguments, exitCodeInterpreter, note);
        return rikCommand;
    }

// Driver Command
    private DriverCommand unmarshalDriverCommand(Node n) {
        // fileName and output stay null when their elements are absent; the same holds for the
        // other file-based commands below.
        String fileName = null;
        String output = null;
        ExitCodeInterpreter exitCodeInterpreter = ExitCodeInterpreter.STANDARD;
        // Fixed to STANDARD and final, so no XML element read here can change the message id
        // interpreter, unlike the exit code interpreter.
        final MessageIdInterpreter messageIdInterpreter = MessageIdInterpreter.STANDARD;
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        if (curNodeName.equals("file_name")) {
                            fileName = readTextValue(curNode);
                        } else if (curNodeName.equals("output")) {
                            output = readTextValue(curNode);
                        } else if (curNodeName.equals("exit_code_interpreter")) {
                            exitCodeInterpreter = unmarshalExitCodeInterpreter(curNode);
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nodes

        final DriverCommand driverCommand = new DriverCommand(fileName, output, exitCodeInterpreter,
                messageIdInterpreter, note);
        return driverCommand;
    }

    /**
     * Reads exactly the same child elements as unmarshalDriverCommand and differs only in the
     * command class it builds, so changes to one usually belong in both.
     */
    private CmdbDriverCommand unmarshalCmdbDriverCommand(Node n) {
        String fileName = null;
        String output = null;
        ExitCodeInterpreter exitCodeInterpreter = ExitCodeInterpreter.STANDARD;
        final MessageIdInterpreter messageIdInterpreter = MessageIdInterpreter.STANDARD;
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        if (curNodeName.equals("file_name")) {
                            fileName = readTextValue(curNode);
                        } else if (curNodeName.equals("output")) {
                            output = readTextValue(curNode);
                        } else if (curNodeName.equals("exit_code_interpreter")) {
                            exitCodeInterpreter = unmarshalExitCodeInterpreter(curNode);
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nodes

        final CmdbDriverCommand cmdbDriverCommand = new CmdbDriverCommand(fileName, output, exitCodeInterpreter,
                messageIdInterpreter, note);
        return cmdbDriverCommand;
    }

// CMDB
    private CmdbDiagCommand unmarshalCmdbDiagCommand(Node n) {
        // Same child elements as the two driver commands, but CmdbDiagCommand is built without a
        // message id interpreter.
        String fileName = null;
        String output = null;
        ExitCodeInterpreter exitCodeInterpreter = ExitCodeInterpreter.STANDARD;
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        if (curNodeName.equals("file_name")) {
                            fileName = readTextValue(curNode);
                        } else if (curNodeName.equals("output")) {
                            output = readTextValue(curNode);
                        } else if (curNodeName.equals("exit_code_interpreter")) {
                            exitCodeInterpreter = unmarshalExitCodeInterpreter(curNode);
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nodes

        // The exit code interpreter is STANDARD unless an exit_code_interpreter child supplied
        // one, and note is null when absent.
        final CmdbDiagCommand cmdbDiagCommand = new CmdbDiagCommand(fileName, output, exitCodeInterpreter,
                note);
        return cmdbDiagCommand;
    }

    /**
     * wait_time is kept as the raw attribute string; no numeric conversion or range check happens
     * here.
     */
    private StartARServerCommand unmarshalStartARServerCommand(Node n) {
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String waitTime = getNamedItemValue(namedNodeMap, "wait_time");
        ExitCodeInterpreter exitCodeInterpreter = ExitCodeInterpreter.STANDARD;
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        if (curNodeName.equals("exit_code_interpreter")) {
                            exitCodeInterpreter = unmarshalExitCodeInterpreter(curNode);
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nchildren

        // The interpreter is STANDARD unless the element supplied one; a missing note leaves null.
        final StartARServerCommand startARServerCommand = new StartARServerCommand(waitTime, exitCodeInterpreter,
                note);
        return startARServerCommand;
    }

    /**
     * Same structure as the start command: a wait_time attribute plus optional
     * exit_code_interpreter and note children.
     */
    private StopARServerCommand unmarshalStopARServerCommand(Node n) {
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String waitTime = getNamedItemValue(namedNodeMap, "wait_time");
        ExitCodeInterpreter exitCodeInterpreter = ExitCodeInterpreter.STANDARD;
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        if (curNodeName.equals("exit_code_interpreter")) {
                            exitCodeInterpreter = unmarshalExitCodeInterpreter(curNode);
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nchildren

        final StopARServerCommand stopARServerCommand = new StopARServerCommand(waitTime, exitCodeInterpreter,
                note);
        return stopARServerCommand;
    }

    /**
     * Third of the three server-state commands; the three methods read identical input, so a
     * change to one usually applies to all.
     */
    private RestartARServerCommand unmarshalRestartARServerCommand(Node n) {
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String waitTime = getNamedItemValue(namedNodeMap, "wait_time");
        ExitCodeInterpreter exitCodeInterpreter = ExitCodeInterpreter.STANDARD;
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        if (curNodeName.equals("exit_code_interpreter")) {
                            exitCodeInterpreter = unmarshalExitCodeInterpreter(curNode);
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nchildren

        final RestartARServerCommand restartARServerCommand = new RestartARServerCommand(waitTime,
                exitCodeInterpreter, note);
        return restartARServerCommand;
    }

    /**
     * Gathers executable, arguments and output from child elements, then flattens executable plus
     * arguments into one CommandArray.
     */
    private ExecCommand unmarshalExecCommand(Node n) {
        String executable = null;
        final List<String> arguments = new ArrayList<String>();
        String output = null;
        ExitCodeInterpreter exitCodeInterpreter = ExitCodeInterpreter.STANDARD;
        String note = null;
        // Filled only after the child loop, so the executable lands first regardless of where its
        // element appears among its siblings.
        final CommandArray commands = new CommandArray();

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        if (curNodeName.equals("executable")) {
                            executable = readTextValue(curNode);
                        } else if (curNodeName.equals("argument")) {
                            arguments.add(readTextValue(curNode));
                        } else if (curNodeName.equals("output")) {
                            output = readTextValue(curNode);
                        } else if (curNodeName.equals("exit_code_interpreter")) {
                            exitCodeInterpreter = unmarshalExitCodeInterpreter(curNode);
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode);
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nodes

        // the executable comes first, followed by its arguments
        final Iterator<String> iter = arguments.iterator();
        // For an executable of tool followed by argument elements -a and -b, the array becomes
        // tool, -a, -b; with several executable elements only the last is used, since each
        // overwrites the variable.
        commands.append(executable);
        while (iter.hasNext()) {
            commands.append(iter.next());
        } //while

        // output and note are passed as read, and the interpreter is STANDARD unless an
        // exit_code_interpreter child replaced it.
        final ExecCommand execCommand = new ExecCommand(commands, output, exitCodeInterpreter, note);
        return execCommand;
    }

    /**
     * Unmarshalls an ExtensionCommand instance
     *
     * @param n
     *             the extension command node
     *
     * @return the extension command
     */
    private ExtensionCommand unmarshalExtensionCommand(Node n) {
        // Reads the same children as unmarshalExtensionConditionProxy but trims each value, so
        // whitespace or line breaks around a class name or argument in the XML are removed before
        // they reach ExtensionCommand.
        String className = null;
        final List<String> arguments = new ArrayList<String>();
        String note = null;

        final NodeList nchildren = n.getChildNodes();
        if (nchildren != null) {
            for (int i = 0; i < nchildren.getLength(); i++) {
                final Node curNode = nchildren.item(i);
                final String curNodeName = curNode.getNodeName();
                switch (curNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        if (curNodeName.equals("class_name")) {
                            // A repeated class_name or note overwrites the earlier value, while
                            // each argument is trimmed and appended in document order.
                            className = readTextValue(curNode).trim();
                        } else if (curNodeName.equals("argument")) {
                            arguments.add(readTextValue(curNode).trim());
                        } else if (curNodeName.equals("note")) {
                            note = readTextValue(curNode).trim();
                        } //if
                        break;
                    default:
                        break;
                } //switch
            } //for i
        } //if nchildren

        // className stays null if no class_name child exists, and the argument list is empty
        // rather than null when none are given.
        final ExtensionCommand extensionCommand = new ExtensionCommand(className, arguments, note);
        return extensionCommand;
    }

    /**
     * Unmarshalls a ConfigurationCommand instance
     *
     * @param n
     *             the configuration command node
     *
     * @return
     *             the ConfigurationCommand
     */
    private ConfigurationCommand unmarshalConfigurationCommand(Node n) {
        // Only the continue_with_errors attribute is read; child elements, including a note, are
        // ignored for this command.
        final NamedNodeMap namedNodeMap = n.getAttributes();
        final String continueWithErrorsString = getNamedItemValue(namedNodeMap, "continue_with_errors");
        // decodeBoolean receives false as its default for this flag, the same way ignore_case is
        // decoded for property conditions.
        final boolean continueWithErrors = StringHelper.decodeBoolean(continueWithErrorsString, false);

        final ConfigurationCommand configurationCommand = new ConfigurationCommand(continueWithErrors);
        return configurationCommand;
    }

}// RuleEngineInstallerDOMReader
