package lorlelix.andrew.worklog;

import androidx.core.content.FileProvider;

/**
 * Subclasses FileProvider with no changes, so it behaves exactly like FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
