/*
 * A single process-wide map from app name to handle, in which null keys are allowed.
 */
package registry

import apps.AppHandle

object InstanceRegistry {
    val instances = HashMap<String?, AppHandle>()
}
