/*
 * Performs Windows registry operations by running the helper executable bin/ostool/OsTool.exe from
 * the utilities directory, not by calling a registry API in process. Each operation writes its
 * arguments into a temporary ostool-input file, one flag or value per line, then runs the
 * executable with that file's path. The result comes from the exit code, and for reads also from
 * an ostool-output or regedit-output file. The operations share the static random generator that
 * names these files, and each deletes its files in a finally block whether the run succeeds or
 * not. Key trees are read by exporting them to a .reg-style file and rebuilding RegistryKey
 * objects from it, while key creation recurses through subkeys and values.
 */
package com.zaldetra.install.utility.platform.windows.registry;

import com.zaldetra.install.configuration.AbstractEntry;
import com.zaldetra.install.configuration.windows.RegistryEditorConfigurationFile;
import com.zaldetra.install.configuration.windows.RegistryEditorRegistryKeyEntry;
import com.zaldetra.install.configuration.windows.RegistryEditorRegistryValueEntry;
import com.zaldetra.install.utility.encode.Credentials;
import com.zaldetra.install.utility.io.FileHelper;
import com.zaldetra.install.utility.io.ServerConnectionInformation;
import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.platform.CommandLineHelper;
import com.zaldetra.install.utility.processhelper.InteractiveProcessHelper;
import com.zaldetra.install.utility.processhelper.ProcessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements the registry operations of AbstractInternalRegistryHelperImpl with one external
 * process run per tool call, and declares itself a ProcessListener whose callbacks below do
 * nothing.
 */
class ExecutableInternalRegistryHelperImpl extends AbstractInternalRegistryHelperImpl implements ProcessListener
{
    /**
     * The message callbacks have empty bodies, so any message passed to them is dropped; results
     * here come only from exit codes and output files.
     */
    public void receiveNormalMessage(String message) { }
    public void receiveErrorMessage(String message) { }
    public void sendMessage(String message) throws IOException { }
    
    /**
     * Creates the key itself first, then, when createChildren is true, walks its subkeys depth
     * first and then its values, stopping at the first non-zero result and returning it. Example:
     * key A with subkeys B and C and value v creates A, then B with all of B's children, then C,
     * then v; if B returns -3, neither C nor v is attempted and -3 is returned. With
     * createChildren false only A is created.
     */
    @Override
    int createRegistryKey(ServerConnectionInformation serverConnectionInformation, RegistryKey key, boolean createChildren, boolean is64Bit)
    {
        // Delegates to the private overload that takes head key and path separately, so this tool
        // run creates only this one key.
        int result = createRegistryKey(serverConnectionInformation, key.getHeadKey(), key.getPath(), is64Bit);
        if(result != 0)
        {
            String keyDetail = RegistryKey.translateHKEY(key.getHeadKey(), false) + "\\" + key.getPath();
            Log.getInstance().logWarningMessage(this, "Failed to create registry key with result " + result, keyDetail);
        }
        // Children are attempted only after the key itself returned 0; a failure here is returned
        // as it is.
        if(result == 0 && createChildren)
        {
            Iterator<RegistryKey> subkeyIter = key.getSubkeys().iterator();
            // The result == 0 test in both loops is what ends the walk at the first failure; each
            // subkey call recurses with the same createChildren flag, so the whole tree under one
            // subkey is handled before its next sibling.
            while(result == 0 && subkeyIter.hasNext())
            {
                RegistryKey subkey = subkeyIter.next();
                result = createRegistryKey(serverConnectionInformation, subkey, createChildren, is64Bit);
                if(result != 0)
                {
                    String keyDetail = RegistryKey.translateHKEY(key.getHeadKey(), false) + "\\" + key.getPath();
                    Log.getInstance().logWarningMessage(this, "Failed to create registry subkey with result " + result, keyDetail);
                }
            }
            // Values are written only after every subkey succeeded, and each is written with this
            // key as its parent.
            Iterator<RegistryValue> valueIter = key.getValues().iterator();
            while(result == 0 && valueIter.hasNext())
            {
                RegistryValue value = valueIter.next();
                result = createRegistryValue(serverConnectionInformation, key, value, is64Bit);
                if(result != 0)
                {
                    String keyDetail = RegistryKey.translateHKEY(key.getHeadKey(), false) + "\\" + key.getPath();
                    Log.getInstance().logWarningMessage(this, "Failed to create registry value with result " + result, keyDetail + "\\" + value.getName());
                }
            }
        }
        
        return result;
    }

    /**
     * Writes one value under the parent key by running the tool with -create_value. Returns the
     * mapped exit code, which is 0 on success, or -1 if any exception is thrown while preparing or
     * running the tool. The value name and value text are sent only when non-null, while the
     * datatype and the 64-bit flag are always sent.
     */
    @Override
    int createRegistryValue(ServerConnectionInformation serverConnectionInformation, RegistryKey parent, RegistryValue value, boolean is64Bit)
    {
        int result = 0;
        
        String valueName = value.getName();
        String valueValue = value.getValue();
        int datatype = value.getDatatype();
        // 7 is the multi-string datatype, which needs the terminator
        if(datatype == 7)
        {
            // A null multi-string value becomes the terminator alone; a value that already ends
            // with the terminator is left as it is, so the terminator is never appended twice.
            if(valueValue == null)
            {
                valueValue = RegistryValue.REG_MULTI_SZ_TERMINATOR;
            }
            else if(!valueValue.endsWith(RegistryValue.REG_MULTI_SZ_TERMINATOR))
            {
                valueValue = valueValue + RegistryValue.REG_MULTI_SZ_TERMINATOR;
            }
        }

        // Declared outside the try so the finally block can delete the file even when writing it
        // or running the tool throws.
        File ostoolInputFile = null;

        try
        {
            // The executable and the temporary files both sit under this directory.
            String commandPath = CommandLineHelper.getUtilitiesDirectory();
            
            File osTool = new File(commandPath, "bin/ostool/OsTool.exe");
            String osToolPath = osTool.getAbsolutePath();
            // Wraps the executable path in double quotes when it holds a space after its first
            // character, so a path under a folder such as "Program Files" is passed as one quoted
            // string.
            if(osToolPath.indexOf(" ") > 0) { osToolPath = "\"" + osToolPath + "\""; }
            
            // The random number serves only to give this run's temporary file a distinct name; for
            // example, 48213 gives ostool-input-48213.txt.
            int nextI = RANDOM_NUMBER_GENERATOR.nextInt(Integer.MAX_VALUE);
            if(nextI < 0)
            {
                nextI = -nextI;
            }
            
            String inputFilename = "ostool-input-" + nextI + ".txt";
            ostoolInputFile = new File(commandPath, inputFilename);

            // The request holds one token per line, a flag followed by its value on the next line;
            // optional pairs are left out entirely rather than written with an empty value.
            List<String> inputLines = new ArrayList<String>();
            inputLines.add("-registry");
            inputLines.add("-create_value");
            // Without connection information no server, login or password lines are written, and
            // the request goes straight to the head key and path lines.
            if(serverConnectionInformation != null)
            {
                String serverName = serverConnectionInformation.getServer();
                Credentials credentials = serverConnectionInformation.getCredentialsValue(ServerConnectionInformation.CredentialsType.DEFAULT);
                if(serverName != null)
                {
                    inputLines.add("-server_name");
                    inputLines.add(serverName);
                }
                if(credentials != null)
                {
                    String serverLogin = credentials.getLogin();
                    // The password is taken in decrypted form and written into the request file,
                    // which the finally block deletes after the run.
                    String serverPassword = credentials.getDecryptedPassword();
                    if(serverLogin != null)
                    {
                        inputLines.add("-server_login");
                        inputLines.add(serverLogin);
                    }
                    if(serverPassword != null)
                    {
                        inputLines.add("-server_password");
                        inputLines.add(serverPassword);
                    }
                }
            }
            // The head key is written as its integer value, not as the name that translateHKEY
            // produces for log messages.
            inputLines.add("-head_key");
            inputLines.add(Integer.toString(parent.getHeadKey()));
            inputLines.add("-path");
            inputLines.add(parent.getPath());
            // A null name leaves out the -value_name pair rather than sending an empty line.
            if(valueName != null)
            {
                inputLines.add("-value_name");
                inputLines.add(valueName);
            }
            if(valueValue != null)
            {
                inputLines.add("-value_value");
                inputLines.add(valueValue);
            }
            // The datatype is sent as the integer from the RegistryValue; the multi-string
            // handling above changed only the value text.
            inputLines.add("-datatype");
            inputLines.add(Integer.toString(datatype));
            inputLines.add("-is_64_bit");
            inputLines.add(Boolean.toString(is64Bit));
                        
            // The file must be written before the process starts, since the command line carries
            // only its path.
            FileHelper.writeLines(inputLines, ostoolInputFile);

            // This operation passes no output file, so success or failure is judged only by the
            // exit code.
            String[] commandArray = new String[] {osToolPath, "-utf8_input_file", ostoolInputFile.getAbsolutePath()};
            List<String> commandList = Arrays.asList(commandArray);
            
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(commandList);
            // The exit value is read right after execute returns, with no separate wait in this
            // method.
            interactiveProcessHelper.execute();
            
            int returnCode = interactiveProcessHelper.exitValue();
            // The mapped code is returned directly, so callers get the same negative numbers here
            // as from the other create and delete methods.
            result = mapReturnCode(returnCode);
            
            // Output gathered by the process helper is discarded once the exit code has been
            // taken.
            interactiveProcessHelper.clearOutput();
        }
        catch (Exception e)
        {
            // The log detail is the translated head key name, a backslash, the path, another
            // backslash and the value name.
            String keyDetail = RegistryKey.translateHKEY(parent.getHeadKey(), false) + "\\" + parent.getPath();
            Log.getInstance().logThrowable(this, "Failed to create registry value", keyDetail + "\\" + value.getName(), e);
            // Any exception yields -1, the same number an exit code of 800 maps to.
            result = -1;
        }
        finally
        {
            // Runs whether the tool succeeded, failed or never started; if the exception came
            // before the file object was built, the reference is still null and nothing is
            // deleted.
            if(ostoolInputFile != null)
            {
                FileHelper.deleteFile(ostoolInputFile);
            }
        }

        return result;
    }

    /**
     * Lists the key's subkey names by running the tool with -read_subkey_names and reading one
     * name per line from its output file. Returns null when the tool exits non-zero or an
     * exception is thrown. Returns an empty array when the tool succeeded but the output gave no
     * lines, so callers can tell a failed read from a key with no subkeys.
     */
    @Override
    String[] readRegistrySubkeyNames(ServerConnectionInformation serverConnectionInformation, RegistryKey key, boolean is64Bit)
    {
        // Stays null unless the tool exits with 0.
        String[] result = null;

        File ostoolInputFile = null;
        File ostoolOutputFile = null;

        try
        {
            String commandPath = CommandLineHelper.getUtilitiesDirectory();
            
            File osTool = new File(commandPath, "bin/ostool/OsTool.exe");
            String osToolPath = osTool.getAbsolutePath();
            if(osToolPath.indexOf(" ") > 0) { osToolPath = "\"" + osToolPath + "\""; }
            
            int nextI = RANDOM_NUMBER_GENERATOR.nextInt(Integer.MAX_VALUE);
            if(nextI < 0)
            {
                nextI = -nextI;
            }
            
            String inputFilename = "ostool-input-" + nextI + ".txt";
            // The input and output files share the same random suffix, for example
            // ostool-input-7.txt and ostool-output-7.txt.
            String outputFilename = "ostool-output-" + nextI + ".txt";
            ostoolInputFile = new File(commandPath, inputFilename);
            ostoolOutputFile = new File(commandPath, outputFilename);

            List<String> inputLines = new ArrayList<String>();
            inputLines.add("-registry");
            inputLines.add("-read_subkey_names");
            if(serverConnectionInformation != null)
            {
                String serverName = serverConnectionInformation.getServer();
                Credentials credentials = serverConnectionInformation.getCredentialsValue(ServerConnectionInformation.CredentialsType.DEFAULT);
                if(serverName != null)
                {
                    inputLines.add("-server_name");
                    inputLines.add(serverName);
                }
                if(credentials != null)
                {
                    String serverLogin = credentials.getLogin();
                    String serverPassword = credentials.getDecryptedPassword();
                    if(serverLogin != null)
                    {
                        inputLines.add("-server_login");
                        inputLines.add(serverLogin);
                    }
                    if(serverPassword != null)
                    {
                        inputLines.add("-server_password");
                        inputLines.add(serverPassword);
                    }
                }
            }
            inputLines.add("-head_key");
            inputLines.add(Integer.toString(key.getHeadKey()));
            inputLines.add("-path");
            inputLines.add(key.getPath());
            inputLines.add("-is_64_bit");
            inputLines.add(Boolean.toString(is64Bit));
                        
            FileHelper.writeLines(inputLines, ostoolInputFile);

            // The output file path goes on the command line after the input file; this method only
            // names the file and reads it back after the run.
            String[] commandArray = new String[] {osToolPath, "-utf8_input_file", ostoolInputFile.getAbsolutePath(), "-utf8_output_file", ostoolOutputFile.getAbsolutePath()};
            List<String> commandList = Arrays.asList(commandArray);
            
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(commandList);
            interactiveProcessHelper.execute();
            
            int returnCode = interactiveProcessHelper.exitValue();
            // Any non-zero exit code leaves the result null; unlike the write methods, no code is
            // mapped here.
            if(returnCode == 0)
            {
                // Each line of the output file becomes one array element in the same order; for
                // example, lines Sub1 and Sub2 give the two-element array {"Sub1", "Sub2"}.
                List<String> outputLines = FileHelper.readLines(ostoolOutputFile, null, false, 3);
                if(outputLines != null && outputLines.size() > 0)
                {
                    result = new String[outputLines.size()];
                    int i = 0;
                    for(String outputLine : outputLines)
                    {
                        result[i] = outputLine;
                        ++i;
                    }
                }
                else
                {
                    // An empty array, not null, marks a successful run that listed nothing,
                    // including the case where readLines returned null.
                    result = new String[0];
                }
            }

            interactiveProcessHelper.clearOutput();
        }
        catch (Exception e)
        {
            String keyDetail = RegistryKey.translateHKEY(key.getHeadKey(), false) + "\\" + key.getPath();
            Log.getInstance().logThrowable(this, "Failed to read registry subkey names", keyDetail, e);
        }
        finally
        {
            if(ostoolInputFile != null)
            {
                FileHelper.deleteFile(ostoolInputFile);
            }

            if(ostoolOutputFile != null)
            {
                FileHelper.deleteFile(ostoolOutputFile);
            }
        }

        // Null means the names could not be read; the exception branch only logs and leaves the
        // null in place.
        return result;
    }
    
    /**
     * Follows the same steps as readRegistrySubkeyNames but sends -read_value_names, so each
     * output line is read as a value name of the key. Returns null on a non-zero exit or an
     * exception, and an empty array when the run succeeded with no lines.
     */
    @Override
    String[] readRegistryValueNames(ServerConnectionInformation serverConnectionInformation, RegistryKey key, boolean is64Bit)
    {
        // Stays null unless the tool exits with 0.
        String[] result = null;

        File ostoolInputFile = null;
        File ostoolOutputFile = null;

        try
        {
            String commandPath = CommandLineHelper.getUtilitiesDirectory();
            
            File osTool = new File(commandPath, "bin/ostool/OsTool.exe");
            String osToolPath = osTool.getAbsolutePath();
            if(osToolPath.indexOf(" ") > 0) { osToolPath = "\"" + osToolPath + "\""; }
            
            int nextI = RANDOM_NUMBER_GENERATOR.nextInt(Integer.MAX_VALUE);
            if(nextI < 0)
            {
                nextI = -nextI;
            }
            
            String inputFilename = "ostool-input-" + nextI + ".txt";
            String outputFilename = "ostool-output-" + nextI + ".txt";
            ostoolInputFile = new File(commandPath, inputFilename);
            ostoolOutputFile = new File(commandPath, outputFilename);

            List<String> inputLines = new ArrayList<String>();
            inputLines.add("-registry");
            inputLines.add("-read_value_names");
            if(serverConnectionInformation != null)
            {
                String serverName = serverConnectionInformation.getServer();
                Credentials credentials = serverConnectionInformation.getCredentialsValue(ServerConnectionInformation.CredentialsType.DEFAULT);
                if(serverName != null)
                {
                    inputLines.add("-server_name");
                    inputLines.add(serverName);
                }
                if(credentials != null)
                {
                    String serverLogin = credentials.getLogin();
                    String serverPassword = credentials.getDecryptedPassword();
                    if(serverLogin != null)
                    {
                        inputLines.add("-server_login");
                        inputLines.add(serverLogin);
                    }
                    if(serverPassword != null)
                    {
                        inputLines.add("-server_password");
                        inputLines.add(serverPassword);
                    }
                }
            }
            inputLines.add("-head_key");
            inputLines.add(Integer.toString(key.getHeadKey()));
            inputLines.add("-path");
            inputLines.add(key.getPath());
            inputLines.add("-is_64_bit");
            inputLines.add(Boolean.toString(is64Bit));
                        
            FileHelper.writeLines(inputLines, ostoolInputFile);

            String[] commandArray = new String[] {osToolPath, "-utf8_input_file", ostoolInputFile.getAbsolutePath(), "-utf8_output_file", ostoolOutputFile.getAbsolutePath()};
            List<String> commandList = Arrays.asList(commandArray);
            
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(commandList);
            interactiveProcessHelper.execute();
            
            int returnCode = interactiveProcessHelper.exitValue();
            if(returnCode == 0)
            {
                List<String> outputLines = FileHelper.readLines(ostoolOutputFile, null, false, 3);
                if(outputLines != null && outputLines.size() > 0)
                {
                    result = new String[outputLines.size()];
                    int i = 0;
                    for(String outputLine : outputLines)
                    {
                        result[i] = outputLine;
                        ++i;
                    }
                }
                else
                {
                    // An empty array, not null, tells callers the run succeeded but the key
                    // reported no value names.
                    result = new String[0];
                }
            }

            interactiveProcessHelper.clearOutput();
        }
        catch (Exception e)
        {
            String keyDetail = RegistryKey.translateHKEY(key.getHeadKey(), false) + "\\" + key.getPath();
            Log.getInstance().logThrowable(this, "Failed to read registry value names", keyDetail, e);
        }
        finally
        {
            if(ostoolInputFile != null)
            {
                FileHelper.deleteFile(ostoolInputFile);
            }

            if(ostoolOutputFile != null)
            {
                FileHelper.deleteFile(ostoolOutputFile);
            }
        }

        return result;
    }

    /**
     * Reads the data of one value as a single string by running the tool with -read_value_value
     * and reading the whole output file, not line by line, so line breaks inside the data are
     * kept. Returns null on a non-zero exit or an exception. Exactly one trailing line ending is
     * removed: "abc\r\n" becomes "abc", while "abc\n\n" becomes "abc\n".
     */
    @Override
    String readRegistryValueValue(ServerConnectionInformation serverConnectionInformation, RegistryKey key, String valueName, boolean is64Bit)
    {
        // Stays null on a non-zero exit or an exception.
        String result = null;

        File ostoolInputFile = null;
        File ostoolOutputFile = null;

        try
        {
            String commandPath = CommandLineHelper.getUtilitiesDirectory();
            
            File osTool = new File(commandPath, "bin/ostool/OsTool.exe");
            String osToolPath = osTool.getAbsolutePath();
            if(osToolPath.indexOf(" ") > 0) { osToolPath = "\"" + osToolPath + "\""; }
            
            int nextI = RANDOM_NUMBER_GENERATOR.nextInt(Integer.MAX_VALUE);
            if(nextI < 0)
            {
                nextI = -nextI;
            }

            String inputFilename = "ostool-input-" + nextI + ".txt";
            String outputFilename = "ostool-output-" + nextI + ".txt";
            ostoolInputFile = new File(commandPath, inputFilename);
            ostoolOutputFile = new File(commandPath, outputFilename);

            List<String> inputLines = new ArrayList<String>();
            inputLines.add("-registry");
            inputLines.add("-read_value_value");
            if(serverConnectionInformation != null)
            {
                String serverName = serverConnectionInformation.getServer();
                Credentials credentials = serverConnectionInformation.getCredentialsValue(ServerConnectionInformation.CredentialsType.DEFAULT);
                if(serverName != null)
                {
                    inputLines.add("-server_name");
                    inputLines.add(serverName);
                }
                if(credentials != null)
                {
                    String serverLogin = credentials.getLogin();
                    String serverPassword = credentials.getDecryptedPassword();
                    if(serverLogin != null)
                    {
                        inputLines.add("-server_login");
                        inputLines.add(serverLogin);
                    }
                    if(serverPassword != null)
                    {
                        inputLines.add("-server_password");
                        inputLines.add(serverPassword);
                    }
                }
            }
            inputLines.add("-head_key");
            inputLines.add(Integer.toString(key.getHeadKey()));
            inputLines.add("-path");
            inputLines.add(key.getPath());
            // A null value name leaves out the -value_name pair entirely.
            if(valueName != null)
            {
                inputLines.add("-value_name");
                inputLines.add(valueName);
            }
            inputLines.add("-is_64_bit");
            inputLines.add(Boolean.toString(is64Bit));
                        
            FileHelper.writeLines(inputLines, ostoolInputFile);

            String[] commandArray = new String[] {osToolPath, "-utf8_input_file", ostoolInputFile.getAbsolutePath(), "-utf8_output_file", ostoolOutputFile.getAbsolutePath()};
            List<String> commandList = Arrays.asList(commandArray);
            
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(commandList);
            interactiveProcessHelper.execute();
            
            int returnCode = interactiveProcessHelper.exitValue();
            // Only a 0 exit opens the output file; any other code returns null without reading it.
            if(returnCode == 0)
            {
                // The stream is opened in a nested try so it is closed in its own finally before
                // the outer finally deletes the file.
                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream(ostoolOutputFile);
                    // skip the leading 3 bytes of the UTF-8 output file
                    fis.skip(3L);
                    // The remaining bytes are read as one string, keeping any line breaks inside
                    // the data.
                    result = FileHelper.readStreamAsString(fis);
                    if(result != null)
                    {
                        // The checks run in this order so "\r\n" is removed as a pair; testing
                        // "\n" first would leave a trailing "\r".
                        if(result.endsWith("\r\n"))
                        {
                            result = result.substring(0, result.length() - 2);
                        }
                        else if(result.endsWith("\n"))
                        {
                            result = result.substring(0, result.length() - 1);
                        }
                        else if(result.endsWith("\r"))
                        {
                            result = result.substring(0, result.length() - 1);
                        }
                    }
                }
                finally
                {
                    // Errors from close are ignored so they cannot replace the result or an
                    // exception that is already propagating.
                    if(fis != null)
                    {
                        try
                        {
                            fis.close();
                        }
                        catch (Throwable t) { }
                    }
                }
            }

            interactiveProcessHelper.clearOutput();
        }
        catch (Exception e)
        {
            String keyDetail = RegistryKey.translateHKEY(key.getHeadKey(), false) + "\\" + key.getPath();
            Log.getInstance().logThrowable(this, "Failed to read registry value value", keyDetail + "\\" + valueName, e);
        }
        finally
        {
            if(ostoolInputFile != null)
            {
                FileHelper.deleteFile(ostoolInputFile);
            }

            if(ostoolOutputFile != null)
            {
                FileHelper.deleteFile(ostoolOutputFile);
            }
        }

        return result;
    }

    /**
     * Returns the value's datatype code, falling back to 1 whenever the inner read returns -1,
     * which it does on a non-zero exit, an output with no lines, or an exception.
     * readRegistryValue calls the inner method directly so that it can see the -1.
     */
    @Override
    int readRegistryValueDatatype(ServerConnectionInformation serverConnectionInformation, RegistryKey key, String valueName, boolean is64Bit)
    {
        // This fallback is what callers receive when the datatype could not be read.
        int result = 1;
        
        int datatype = innerReadRegistryValueDatatype(serverConnectionInformation, key, valueName, is64Bit);
        if(datatype != -1)
        {
            result = datatype;
        }

        return result;
    }

    /**
     * Reads a key by having the tool export it, with readSubkeys passed on, to a temporary
     * regedit-output .reg file, then parses that file back into RegistryKey objects. Returns null
     * on a non-zero exit, on an exception, or when parseRegeditOutputFile cannot read the file.
     */
    @Override
    RegistryKey readRegistryKey(ServerConnectionInformation serverConnectionInformation, RegistryKey key, boolean readSubkeys, boolean is64Bit)
    {
        RegistryKey result = null;

        File ostoolInputFile = null;
        File regeditOutputFile = null;


        try
        {
            String commandPath = CommandLineHelper.getUtilitiesDirectory();
            
            File osTool = new File(commandPath, "bin/ostool/OsTool.exe");
            String osToolPath = osTool.getAbsolutePath();
            if(osToolPath.indexOf(" ") > 0) { osToolPath = "\"" + osToolPath + "\""; }
            
            int nextI = RANDOM_NUMBER_GENERATOR.nextInt(Integer.MAX_VALUE);
            if(nextI < 0)
            {
                nextI = -nextI;
            }
            
            String inputFilename = "ostool-input-" + nextI + ".txt";
            // The export file takes the same suffix as the input file with a .reg extension, for
            // example regedit-output-7.reg.
            String regeditOutputFilename = "regedit-output-" + nextI + ".reg";
            ostoolInputFile = new File(commandPath, inputFilename);
            regeditOutputFile = new File(commandPath, regeditOutputFilename);

            List<String> inputLines = new ArrayList<String>();
            inputLines.add("-registry");
            inputLines.add("-export");
            if(serverConnectionInformation != null)
            {
                String serverName = serverConnectionInformation.getServer();
                Credentials credentials = serverConnectionInformation.getCredentialsValue(ServerConnectionInformation.CredentialsType.DEFAULT);
                if(serverName != null)
                {
                    inputLines.add("-server_name");
                    inputLines.add(serverName);
                }
                if(credentials != null)
                {
                    String serverLogin = credentials.getLogin();
                    String serverPassword = credentials.getDecryptedPassword();
                    if(serverLogin != null)
                    {
                        inputLines.add("-server_login");
                        inputLines.add(serverLogin);
                    }
                    if(serverPassword != null)
                    {
                        inputLines.add("-server_password");
                        inputLines.add(serverPassword);
                    }
                }
            }
            inputLines.add("-head_key");
            inputLines.add(Integer.toString(key.getHeadKey()));
            inputLines.add("-path");
            inputLines.add(key.getPath());
            inputLines.add("-is_64_bit");
            inputLines.add(Boolean.toString(is64Bit));
            // The readSubkeys flag is sent as the text true or false; the parser links whatever
            // subkey entries the exported file holds.
            inputLines.add("-read_subkeys");
            inputLines.add(Boolean.toString(readSubkeys));
            // Here the export path goes inside the request file rather than on the command line,
            // so the command carries only the input file argument.
            inputLines.add("-output_file");
            inputLines.add(regeditOutputFile.getAbsolutePath());
                        
            FileHelper.writeLines(inputLines, ostoolInputFile);

            String[] commandArray = new String[] {osToolPath, "-utf8_input_file", ostoolInputFile.getAbsolutePath()};
            List<String> commandList = Arrays.asList(commandArray);
            
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(commandList);
            interactiveProcessHelper.execute();
            
            int returnCode = interactiveProcessHelper.exitValue();
            if(returnCode == 0)
            {
                // Parsing happens only after a 0 exit; the export file is deleted in finally
                // either way.
                result = parseRegeditOutputFile(regeditOutputFile);
            }
            
            interactiveProcessHelper.clearOutput();
        }
        catch (Exception e)
        {
            String keyDetail = RegistryKey.translateHKEY(key.getHeadKey(), false) + "\\" + key.getPath();
            Log.getInstance().logThrowable(this, "Failed to read registry key", keyDetail, e);
        }
        finally
        {
            if(ostoolInputFile != null)
            {
                FileHelper.deleteFile(ostoolInputFile);
            }
            
            if(regeditOutputFile != null)
            {
                FileHelper.deleteFile(regeditOutputFile);
            }
        }

        return result;
    }

    /**
     * Builds a RegistryValue from two separate tool runs, one for the datatype and one for the
     * data. When the datatype run fails, the result is null and the second run never happens. When
     * only the data run fails, the value is still built with null data.
     */
    @Override
    RegistryValue readRegistryValue(ServerConnectionInformation serverConnectionInformation, RegistryKey key, String valueName, boolean is64Bit)
    {
        RegistryValue result = null;

        // The inner method is used instead of readRegistryValueDatatype because only it returns -1
        // on failure.
        int datatype = innerReadRegistryValueDatatype(serverConnectionInformation, key, valueName, is64Bit);
        if(datatype != -1)
        {
            String valueValue = readRegistryValueValue(serverConnectionInformation, key, valueName, is64Bit);
            result = new RegistryValue(valueName, valueValue, datatype);
        }

        return result;
    }
    
    /**
     * Deletes a key by running the tool with -delete_key, passing deleteSubkeys on. Returns the
     * mapped exit code, or -1 if an exception is thrown.
     */
    @Override
    int deleteRegistryKey(ServerConnectionInformation serverConnectionInformation, RegistryKey key, boolean deleteSubkeys, boolean is64Bit)
    {
        int result = 0;

        File ostoolInputFile = null;
        
        try
        {
            String commandPath = CommandLineHelper.getUtilitiesDirectory();
            
            File osTool = new File(commandPath, "bin/ostool/OsTool.exe");
            String osToolPath = osTool.getAbsolutePath();
            if(osToolPath.indexOf(" ") > 0) { osToolPath = "\"" + osToolPath + "\""; }
            
            int nextI = RANDOM_NUMBER_GENERATOR.nextInt(Integer.MAX_VALUE);
            if(nextI < 0)
            {
                nextI = -nextI;
            }
            
            String inputFilename = "ostool-input-" + nextI + ".txt";
            ostoolInputFile = new File(commandPath, inputFilename);

            List<String> inputLines = new ArrayList<String>();
            inputLines.add("-registry");
            inputLines.add("-delete_key");
            if(serverConnectionInformation != null)
            {
                String serverName = serverConnectionInformation.getServer();
                Credentials credentials = serverConnectionInformation.getCredentialsValue(ServerConnectionInformation.CredentialsType.DEFAULT);
                if(serverName != null)
                {
                    inputLines.add("-server_name");
                    inputLines.add(serverName);
                }
                if(credentials != null)
                {
                    String serverLogin = credentials.getLogin();
                    String serverPassword = credentials.getDecryptedPassword();
                    if(serverLogin != null)
                    {
                        inputLines.add("-server_login");
                        inputLines.add(serverLogin);
                    }
                    if(serverPassword != null)
                    {
                        inputLines.add("-server_password");
                        inputLines.add(serverPassword);
                    }
                }
            }
            inputLines.add("-head_key");
            inputLines.add(Integer.toString(key.getHeadKey()));
            inputLines.add("-path");
            inputLines.add(key.getPath());
            inputLines.add("-is_64_bit");
            inputLines.add(Boolean.toString(is64Bit));
            // Sent as the text true or false through Boolean.toString, like every boolean in these
            // requests.
            inputLines.add("-delete_subkeys");
            inputLines.add(Boolean.toString(deleteSubkeys));
                        
            FileHelper.writeLines(inputLines, ostoolInputFile);

            String[] commandArray = new String[] {osToolPath, "-utf8_input_file", ostoolInputFile.getAbsolutePath()};
            List<String> commandList = Arrays.asList(commandArray);
            
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(commandList);
            interactiveProcessHelper.execute();
            
            int returnCode = interactiveProcessHelper.exitValue();
            // Exit codes go through the same mapping as the create methods, so 0 still means
            // success.
            result = mapReturnCode(returnCode);
            
            interactiveProcessHelper.clearOutput();
        }
        catch (Exception e)
        {
            String keyDetail = RegistryKey.translateHKEY(key.getHeadKey(), false) + "\\" + key.getPath();
            Log.getInstance().logThrowable(this, "Failed to delete registry key", keyDetail, e);
            // Any exception yields -1, the same number an exit code of 800 maps to.
            result = -1;
        }
        finally
        {
            if(ostoolInputFile != null)
            {
                FileHelper.deleteFile(ostoolInputFile);
            }
        }

        return result;
    }

    /**
     * Deletes one value of the parent key with -delete_value; the value name is sent only when
     * non-null. Returns the mapped exit code, or -1 if an exception is thrown.
     */
    @Override
    int deleteRegistryValue(ServerConnectionInformation serverConnectionInformation, RegistryKey parent, String valueName, boolean is64Bit)
    {
        int result = 0;

        File ostoolInputFile = null;

        try
        {
            String commandPath = CommandLineHelper.getUtilitiesDirectory();
            
            File osTool = new File(commandPath, "bin/ostool/OsTool.exe");
            String osToolPath = osTool.getAbsolutePath();
            if(osToolPath.indexOf(" ") > 0) { osToolPath = "\"" + osToolPath + "\""; }
            
            int nextI = RANDOM_NUMBER_GENERATOR.nextInt(Integer.MAX_VALUE);
            if(nextI < 0)
            {
                nextI = -nextI;
            }
            
            String inputFilename = "ostool-input-" + nextI + ".txt";
            ostoolInputFile = new File(commandPath, inputFilename);

            List<String> inputLines = new ArrayList<String>();
            inputLines.add("-registry");
            inputLines.add("-delete_value");
            if(serverConnectionInformation != null)
            {
                String serverName = serverConnectionInformation.getServer();
                Credentials credentials = serverConnectionInformation.getCredentialsValue(ServerConnectionInformation.CredentialsType.DEFAULT);
                if(serverName != null)
                {
                    inputLines.add("-server_name");
                    inputLines.add(serverName);
                }
                if(credentials != null)
                {
                    String serverLogin = credentials.getLogin();
                    String serverPassword = credentials.getDecryptedPassword();
                    if(serverLogin != null)
                    {
                        inputLines.add("-server_login");
                        inputLines.add(serverLogin);
                    }
                    if(serverPassword != null)
                    {
                        inputLines.add("-server_password");
                        inputLines.add(serverPassword);
                    }
                }
            }
            inputLines.add("-head_key");
            inputLines.add(Integer.toString(parent.getHeadKey()));
            inputLines.add("-path");
            inputLines.add(parent.getPath());
            if(valueName != null)
            {
                inputLines.add("-value_name");
                inputLines.add(valueName);
            }
            inputLines.add("-is_64_bit");
            inputLines.add(Boolean.toString(is64Bit));
                        
            FileHelper.writeLines(inputLines, ostoolInputFile);

            String[] commandArray = new String[] {osToolPath, "-utf8_input_file", ostoolInputFile.getAbsolutePath()};
            List<String> commandList = Arrays.asList(commandArray);
            
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(commandList);
            interactiveProcessHelper.execute();
            
            int returnCode = interactiveProcessHelper.exitValue();
            // The mapped code is returned as it is, so a caller compares against 0 for success.
            result = mapReturnCode(returnCode);
            
            interactiveProcessHelper.clearOutput();
        }
        catch (Exception e)
        {
            String keyDetail = RegistryKey.translateHKEY(parent.getHeadKey(), false) + "\\" + parent.getPath();
            Log.getInstance().logThrowable(this, "Failed to delete registry value", keyDetail + "\\" + valueName, e);
            result = -1;
        }
        finally
        {
            if(ostoolInputFile != null)
            {
                FileHelper.deleteFile(ostoolInputFile);
            }
        }

        return result;
    }

    // Maps the tool's exit codes 800-810 onto -1..-11; other codes pass through unchanged.
    private int mapReturnCode(int returnCode)
    {
        // The method starts from the raw code so that the default branch keeps any unlisted
        // number, for example 0 stays 0 and 811 stays 811.
        int result = returnCode;
        
        switch(result)
        {
            case 800:
                result = -1;
                break;
                
            case 801:
                result = -2;
                break;
                
            case 802:
                result = -3;
                break;
                
            case 803:
                result = -4;
                break;
                
            case 804:
                result = -5;
                break;
                
            case 805:
                result = -6;
                break;
                
            case 806:
                result = -7;
                break;
                
            case 807:
                result = -8;
                break;
                
            case 808:
                result = -9;
                break;
                
            case 809:
                result = -10;
                break;
                
            case 810:
                result = -11;
                break;
            
            default:
                result = returnCode;
                break;
        }
        
        return result;
    }

    /**
     * Creates a single key given as head key and path, with no children, by running the tool with
     * -create_key. Returns the mapped exit code, or -1 if an exception is thrown. The public
     * createRegistryKey calls it once for each key it visits in a tree.
     */
    private int createRegistryKey(ServerConnectionInformation serverConnectionInformation, int headKey, String path, boolean is64Bit)
    {
        int result = 0;

        File ostoolInputFile = null;

        try
        {
            String commandPath = CommandLineHelper.getUtilitiesDirectory();
            
            File osTool = new File(commandPath, "bin/ostool/OsTool.exe");
            String osToolPath = osTool.getAbsolutePath();
            if(osToolPath.indexOf(" ") > 0) { osToolPath = "\"" + osToolPath + "\""; }
            
            int nextI = RANDOM_NUMBER_GENERATOR.nextInt(Integer.MAX_VALUE);
            if(nextI < 0)
            {
                nextI = -nextI;
            }
            
            String inputFilename = "ostool-input-" + nextI + ".txt";
            ostoolInputFile = new File(commandPath, inputFilename);

            List<String> inputLines = new ArrayList<String>();
            inputLines.add("-registry");
            inputLines.add("-create_key");
            if(serverConnectionInformation != null)
            {
                String serverName = serverConnectionInformation.getServer();
                Credentials credentials = serverConnectionInformation.getCredentialsValue(ServerConnectionInformation.CredentialsType.DEFAULT);
                if(serverName != null)
                {
                    inputLines.add("-server_name");
                    inputLines.add(serverName);
                }
                if(credentials != null)
                {
                    String serverLogin = credentials.getLogin();
                    String serverPassword = credentials.getDecryptedPassword();
                    if(serverLogin != null)
                    {
                        inputLines.add("-server_login");
                        inputLines.add(serverLogin);
                    }
                    if(serverPassword != null)
                    {
                        inputLines.add("-server_password");
                        inputLines.add(serverPassword);
                    }
                }
            }
            inputLines.add("-head_key");
            inputLines.add(Integer.toString(headKey));
            inputLines.add("-path");
            inputLines.add(path);
            inputLines.add("-is_64_bit");
            inputLines.add(Boolean.toString(is64Bit));
                        
            FileHelper.writeLines(inputLines, ostoolInputFile);

            String[] commandArray = new String[] {osToolPath, "-utf8_input_file", ostoolInputFile.getAbsolutePath()};
            List<String> commandList = Arrays.asList(commandArray);
            
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(commandList);
            interactiveProcessHelper.execute();
            
            int returnCode = interactiveProcessHelper.exitValue();
            result = mapReturnCode(returnCode);
            
            interactiveProcessHelper.clearOutput();
        }
        catch (Exception e)
        {
            // The detail is built from the raw head key and path because no RegistryKey object is
            // passed in.
            String keyDetail = RegistryKey.translateHKEY(headKey, false) + "\\" + path;
            Log.getInstance().logThrowable(this, "Failed to create registry key", keyDetail, e);
            // Any exception yields -1, which stops the tree walk in the public createRegistryKey.
            result = -1;
        }
        finally
        {
            if(ostoolInputFile != null)
            {
                FileHelper.deleteFile(ostoolInputFile);
            }
        }

        return result;
    }

    /**
     * Rebuilds a key tree from an exported .reg-style file. The first key entry becomes the
     * returned root. Each key entry is stored by its path and attached to the earlier key whose
     * path equals its getParent value. Each value entry is added to the most recent key entry. Any
     * exception during parsing gives null, even if part of the tree was already built.
     */
    private RegistryKey parseRegeditOutputFile(File regeditOutputFile)
    {
        RegistryKey result = null;
        
        try
        {
            RegistryEditorConfigurationFile regeditConfigurationFile = new RegistryEditorConfigurationFile();
            regeditConfigurationFile.parse(regeditOutputFile);
            
            // Maps each key's path to its object; a later entry with the same path replaces the
            // earlier one in the map.
            Map<String,RegistryKey> keyMap = new HashMap<String, RegistryKey>();
            Iterator<AbstractEntry> iter = regeditConfigurationFile.iterator();
            RegistryKey currentKey = null;
            while(iter.hasNext())
            {
                AbstractEntry entry = iter.next();
                
                if(entry instanceof RegistryEditorRegistryKeyEntry)
                {
                    RegistryEditorRegistryKeyEntry keyEntry = (RegistryEditorRegistryKeyEntry) entry;
                    RegistryKey keyEntryKey = keyEntry.getRegistryKey();
                    // Value entries that follow are attached to this key until the next key entry
                    // appears.
                    currentKey = keyEntryKey;
                    
                    // Only the first key entry in the file is kept as the root, so the tree's top
                    // must come first.
                    if(result == null)
                    {
                        result = currentKey;
                    }
                    
                    keyMap.put(keyEntryKey.getPath(), keyEntryKey);
                    // The lookup finds a parent only if its entry came earlier in the file; a
                    // child listed before its parent is not attached.
                    RegistryKey parentKey = keyMap.get(keyEntryKey.getParent());
                    if(parentKey != null)
                    {
                        // Linking happens as each child is read, so the root's subkey lists are
                        // complete when the loop ends.
                        parentKey.addSubkey(keyEntryKey);
                    }
                }
                else if(entry instanceof RegistryEditorRegistryValueEntry)
                {
                    RegistryEditorRegistryValueEntry valueEntry = (RegistryEditorRegistryValueEntry) entry;
                    RegistryValue valueEntryValue = valueEntry.getRegistryValue();

                    // Value entries that come before the first key entry have no key to join and
                    // are dropped.
                    if(currentKey != null)
                    {
                        currentKey.addValue(valueEntryValue);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Clears any partial tree, so callers get either a full parse or null.
            result = null;
        }
        
        return result;
    }
    
    /**
     * Runs the tool with -read_value_datatype and passes the first output line, trimmed, to
     * RegistryValue.translateDatatype. Returns -1 when the tool exits non-zero, the output has no
     * lines, or an exception is thrown. The two public datatype readers rely on that -1 to detect
     * failure.
     */
    private int innerReadRegistryValueDatatype(ServerConnectionInformation serverConnectionInformation, RegistryKey key, String valueName, boolean is64Bit)
    {
        // -1 is the failure marker that readRegistryValue and readRegistryValueDatatype test for.
        int result = -1;

        File ostoolInputFile = null;
        File ostoolOutputFile = null;

        try
        {
            String commandPath = CommandLineHelper.getUtilitiesDirectory();
            
            File osTool = new File(commandPath, "bin/ostool/OsTool.exe");
            String osToolPath = osTool.getAbsolutePath();
            if(osToolPath.indexOf(" ") > 0) { osToolPath = "\"" + osToolPath + "\""; }
            
            int nextI = RANDOM_NUMBER_GENERATOR.nextInt(Integer.MAX_VALUE);
            if(nextI < 0)
            {
                nextI = -nextI;
            }
            
            String inputFilename = "ostool-input-" + nextI + ".txt";
            String outputFilename = "ostool-output-" + nextI + ".txt";
            ostoolInputFile = new File(commandPath, inputFilename);
            ostoolOutputFile = new File(commandPath, outputFilename);

            List<String> inputLines = new ArrayList<String>();
            inputLines.add("-registry");
            inputLines.add("-read_value_datatype");
            if(serverConnectionInformation != null)
            {
                String serverName = serverConnectionInformation.getServer();
                Credentials credentials = serverConnectionInformation.getCredentialsValue(ServerConnectionInformation.CredentialsType.DEFAULT);
                if(serverName != null)
                {
                    inputLines.add("-server_name");
                    inputLines.add(serverName);
                }
                if(credentials != null)
                {
                    String serverLogin = credentials.getLogin();
                    String serverPassword = credentials.getDecryptedPassword();
                    if(serverLogin != null)
                    {
                        inputLines.add("-server_login");
                        inputLines.add(serverLogin);
                    }
                    if(serverPassword != null)
                    {
                        inputLines.add("-server_password");
                        inputLines.add(serverPassword);
                    }
                }
            }
            inputLines.add("-head_key");
            inputLines.add(Integer.toString(key.getHeadKey()));
            inputLines.add("-path");
            inputLines.add(key.getPath());
            if(valueName != null)
            {
                inputLines.add("-value_name");
                inputLines.add(valueName);
            }
            inputLines.add("-is_64_bit");
            inputLines.add(Boolean.toString(is64Bit));
                        
            FileHelper.writeLines(inputLines, ostoolInputFile);

            String[] commandArray = new String[] {osToolPath, "-utf8_input_file", ostoolInputFile.getAbsolutePath(), "-utf8_output_file", ostoolOutputFile.getAbsolutePath()};
            List<String> commandList = Arrays.asList(commandArray);
            
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(commandList);
            interactiveProcessHelper.execute();
            
            int returnCode = interactiveProcessHelper.exitValue();
            if(returnCode == 0)
            {
                // Only the first line is used; any further lines in the output are ignored.
                List<String> outputLines = FileHelper.readLines(ostoolOutputFile, null, false, 3);
                if(outputLines != null && outputLines.size() > 0)
                {
                    // Trimming first means surrounding spaces or a leftover carriage return do not
                    // reach translateDatatype.
                    result = RegistryValue.translateDatatype(outputLines.get(0).trim());
                }
            }

            interactiveProcessHelper.clearOutput();
        }
        catch (Exception e)
        {
            // No key detail is passed here, unlike the other failure logs, so this entry names
            // only the operation.
            Log.getInstance().logThrowable(this, "Failed to read registry value datatype", null, e);
        }
        finally
        {
            if(ostoolInputFile != null)
            {
                FileHelper.deleteFile(ostoolInputFile);
            }

            if(ostoolOutputFile != null)
            {
                FileHelper.deleteFile(ostoolOutputFile);
            }
        }

        return result;
    }
    
    /**
     * Shared by every method and every instance of this class to pick the suffixes of the
     * temporary file names.
     */
    private static final Random RANDOM_NUMBER_GENERATOR = new Random();
}
