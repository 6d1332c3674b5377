package com.zaldetra.arsys.rik;

/**
 * Stand-in for the RIK Java API's driver class, which can't be had here; callers use it only to
 * name their logger.
 */
public class RIKDriver
{
}
