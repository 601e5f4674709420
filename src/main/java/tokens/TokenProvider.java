/*
 * Supplies a string token wrapped in a TaskResult.
 */
package tokens;

import tasks.TaskResult;

public interface TokenProvider {

  TaskResult<String> getToken();
}
