package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.io.FilenameFilter;

final class RegexFilenameFilter implements FilenameFilter
{
	private final String pattern;

	RegexFilenameFilter(final String paramString)
	{
		this.pattern = paramString;
	}

	@Override
	public final boolean accept(final File paramFile, final String paramString)
	{
		// The whole file name must match the pattern, because String.matches anchors both ends.
		return paramString.matches(this.pattern);
	}
}
