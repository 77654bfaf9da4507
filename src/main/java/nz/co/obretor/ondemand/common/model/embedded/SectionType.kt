/*
 * Section kinds, whose constant names match the JSON values Gson reads.
 */
package nz.co.obretor.ondemand.common.model.embedded

enum class SectionType {
    similarContent, extras, episodes
}
