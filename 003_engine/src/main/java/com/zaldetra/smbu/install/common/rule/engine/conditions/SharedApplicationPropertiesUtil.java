package com.zaldetra.smbu.install.common.rule.engine.conditions;

import com.zaldetra.install.utility.math.set.IntegerSet;
import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for acquiring and parsing the properties of a shared application installation.
 */
public class SharedApplicationPropertiesUtil
{
    public static final Pattern version = Pattern.compile("(\\d*)\\.(\\d*)\\.(\\d*)");
    /**
     * The first group is greedy: in "7.5.00 patch 1" it captures "7.5.00 " with the trailing
     * space, so both groups are trimmed.
     */
    public static final Pattern version_and_patch = Pattern.compile("(.+)\\s*patch\\s*(.+)", Pattern.CASE_INSENSITIVE);
    
    private static final int VERSION_GROUP = 1;
    private static final int PATCH_GROUP = 2;
    
    public static final String NAME_PROPERTY = "Name";
    public static final String VERSION_PROPERTY = "Version";
    public static final String PATCH_PROPERTY = "Patch";
    public static final String LANGUAGE_PACKS_PROPERTY = "LanguagePacks";
    
    public static final int NO_PROPERTY_FOUND_EXIT_CODE = 10;
    
    private SharedApplicationPropertiesUtil()
	{
	}
    
    public static VersionPatchPair getVersionPatchPair(String guid, ArServerConnectionArguments connectionArguments) throws CommandExecutionException
	{
        // version is the version #.#.#
        
        // example versions:
        // 7.5.00
        // 7.5.00 patch 1
        
        // get appinfo -p Version
        // if above is just a version then get Patch property
        // if above not in version format then parse out version and patch
        
        String version = null;
        String patch = null;
        
        String appInfoResult = RikUtil.appinfo(VERSION_PROPERTY, guid, connectionArguments);
        
        // no application found, return null version patch
        if (appInfoResult == null)
        {
            return null;
        }
        
        // attempt to parse appInfoResult into version and patch
        
        Matcher matcher = version_and_patch.matcher(appInfoResult);
        
        // if matches we are done
        if (matcher.matches())
        {
            version = matcher.group(VERSION_GROUP).trim();
            patch = matcher.group(PATCH_GROUP).trim();
        }
        // otherwise we need to execute more rik
        else
        {
            // The whole result is kept untrimmed as the version, and the patch comes from a
            // separate call.
            version = appInfoResult;
            
            IntegerSet warningCodes = new IntegerSet();
            // Exit code 10 goes into the warning set handed to the interpreter.
            warningCodes.add(NO_PROPERTY_FOUND_EXIT_CODE);
            
            // dont't fail the install if no Patch property exists
            ExitCodeInterpreter exitCodeInterpreter = new ExitCodeInterpreter(warningCodes, null);
            
            patch = RikUtil.appinfo(PATCH_PROPERTY, guid, connectionArguments, RikUtil.DEFAULT_PROPERTY_STATUS, exitCodeInterpreter);
        }
        
        // An unparseable version throws IllegalArgumentException, and a non-numeric patch throws
        // NumberFormatException. Neither is a CommandExecutionException.
        return new VersionPatchPair(version, patch);
	}
    
    public static SharedApplicationProperties getSharedApplicationProperties(String guid, ArServerConnectionArguments connectionArguments) throws CommandExecutionException
	{
        // EXAMPLE rik commands
        // rik.exe appinfo -p Name ARSystem
        // rik.exe appinfo -p Version ARSystem
        // rik.exe appinfo -p LanguagePacks ARSystem
        
        VersionPatchPair versionPatchPair = getVersionPatchPair(guid, connectionArguments);
        
        // Version is read first so that an absent application costs one rik call and returns null
        // before Name and LanguagePacks are queried.
        if (versionPatchPair == null)
        {
            return null;
        }
        
        String name = RikUtil.appinfo(NAME_PROPERTY, guid, connectionArguments);
        String languagePack = RikUtil.appinfo(LANGUAGE_PACKS_PROPERTY, guid, connectionArguments);
        
        return new SharedApplicationProperties(name, versionPatchPair, languagePack);
	}
}
