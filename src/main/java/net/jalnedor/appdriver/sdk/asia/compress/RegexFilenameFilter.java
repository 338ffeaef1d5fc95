/*
 * Accepts a file name only when the whole name matches the stored regular expression; the
 * directory argument is ignored.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.io.FilenameFilter;

final class RegexFilenameFilter implements FilenameFilter
{
	private final String pattern;

	RegexFilenameFilter(final String pattern)
	{
		this.pattern = pattern;
	}

	@Override
	public final boolean accept(final File dir, final String filename)
	{
		return filename.matches(this.pattern);
	}
}
