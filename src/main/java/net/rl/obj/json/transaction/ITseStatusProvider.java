/*
 * Lets an object supply a TSE status; loading may throw.
 */
package net.rl.obj.json.transaction;

import net.rl.obj.json.beans.TseStatus;

public interface ITseStatusProvider {

	public TseStatus loadTseStatus() throws Exception;

}
