package com.zaldetra.smbu.install.common.rule.engine.driver;

import com.zaldetra.install.utility.math.set.IntegerSet;

import java.text.ParseException;
import java.util.Set;

/**
 * This class interprets a set of message ids printed by ARSystem to stdout in the context
 * of another program, e.g. the driver.  The class is able to indicate
 * whether a particular message id is considered a warning or a failure, which it can
 * report to callers.  If a message id is not considered a warning or failure, then
 * <code>ignore</code> is returned.  A message id can be both a warning and a failure;
 * in this case, <code>warn</code> is returned.
 * 
 *
 */
public final class MessageIdInterpreter
{
	public static MessageIdInterpreter STANDARD;
	
	static
	{
		// The warning set is empty, so STANDARD never answers WARN.
		try
		{
			// all integers except 0, 407 and 8984 are failures
			STANDARD = new MessageIdInterpreter(IntegerSet.EMPTY,IntegerSet.parseIntegerSet("-2147483648--1,1-406,408-8983,8985-2147483647"));
		}
		catch (ParseException e)
		{
			// If the range text fails to parse, STANDARD is left null.
			STANDARD = null;
			e.printStackTrace();
		}
	}
	/**
	 * Message id interpretations.
	 * 
	 */
	public static enum Interpretation
	{
		/**  Indicates the message id is interpretable as a failure. */
		FAIL,
		/**  Indicates the message id is interpretable as a warning. */
		WARN,
		/**  Indicates the message id is interpretable as neither a warning nor a failure. */
		IGNORE;
	}
	
	private final IntegerSet warningCodes;
	private final IntegerSet	failureCodes;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param warningCodes
	 *		The set of value of message ids which should be considered as warnings.  Use an empty set if no codes should be
	 *		treated as warnings.  If null is given, <code>IntegerSet.EMPTY</code> is substituted.
	 * @param failureCodes
	 *		The set of message ids which can be considered an indication of command failure.  Use an empty set if
	 *		all message ids should be treated as successful.  If null is given, <code>IntegerSet.NON_ZERO</code> is substituted.
	 */
	public MessageIdInterpreter(IntegerSet   warningCodes,IntegerSet failureCodes)
	{
		// Null arguments are replaced, so neither field is ever null.
		this.warningCodes = (  warningCodes == null ) ? IntegerSet.EMPTY    : warningCodes;
		this.failureCodes = ( failureCodes == null ) ? IntegerSet.NON_ZERO : failureCodes;
	}
	
	/**
	 * Interprets the input message ids.  The result is the interpretation of the last
	 * message id, in iteration order, which was interpreted as a warning or a failure.
	 * 
	 * @param messageIds Set of message ids to interpret, must not be null
	 * @returns
	 *      Interpretation of the set of message ids.  If no ids are
	 *      interpretable, or if the input set of message ids is empty, then ignore is returned.
	 */
	public Interpretation interpret(final Set<Integer> messageIds)
	{
		// An empty set gives IGNORE.
		Interpretation result = Interpretation.IGNORE;
		
		// The last id that is not ignored decides, so a later warning can override an earlier
		// failure. With warnings {300}, failures {200} and ids {200, 300}, the result is WARN.
		// Sets from parseLog are ascending, so the highest such id wins.
		for ( final Integer messageId : messageIds )
		{
			final Interpretation nextResult = this.interpret(messageId.intValue());
			switch(nextResult)
			{
				case WARN:
					case FAIL:
				result = nextResult;
				break;
			case IGNORE:
				//nothing to do
				break;
			}
		}
		
		return(result);
	}
	
	public Interpretation interpret(final int messageId)
	{
		// Warnings are checked first, so an id in both sets counts as WARN.
		if( warningCodes != null && this.warningCodes.contains(messageId) )
			return(Interpretation.WARN);
		
		if( failureCodes != null && this.failureCodes.contains(messageId) )
			return(Interpretation.FAIL);
		
		return(Interpretation.IGNORE);
	}
	
	@Override
	public String toString()
	{
		// specially case the standard interpreter
		if( this == STANDARD )
			return("STANDARD");
		
		final StringBuilder builder = new StringBuilder();
		
		builder.append("[warningCodes=");
		builder.append(this.warningCodes);
		builder.append(",failureCodes=");
		builder.append(this.failureCodes);
		builder.append("]");
		
		return(builder.toString());
	}
}
