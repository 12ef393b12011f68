package work;

import androidx.core.app.JobIntentService;

/**
 * Service whose queued intents are handled one by one in onHandleWork, off the main thread:
 * androidx's JobIntentService.
 */
public abstract class QueuedWorkService extends JobIntentService {
}
