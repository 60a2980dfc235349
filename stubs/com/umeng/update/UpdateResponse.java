// Stand-in for the update description of the Umeng update library (no registry serves it):
// the fields the project reads, filled by UmengUpdateAgent from the server's JSON.
package com.umeng.update;

public class UpdateResponse {
	/** Version name offered. */
	public String version;
	/** Download url of the package; its last '_' part names the file downloaded. */
	public String path;
	/** Size in bytes of what is downloaded (the patch when delta is set). */
	public long size;
	/** Size in bytes of the full package. */
	public long target_size;
	/** True when path is a patch against the installed package. */
	public boolean delta;
	public String updateLog;
}
