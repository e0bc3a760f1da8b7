package com.zalmelia.ai.data_models

/**
 * One row of the database: a group (group_* fields), a page of a group (group_doc_* fields), or
 * a page in the trash. Copy and move carry both sets together.
 */
class DBModel(
    var group_name: String?,
    var group_date: String?,
    var group_first_img: String?,
    var group_tag: String?
) {
    var id: Int = 0

    /** "" when the group is not locked. */
    var group_pin: String? = ""

    /** "YES" when the group may also be unlocked by fingerprint. */
    var biometric: String? = "NO"

    var group_doc_img: String? = null
    var group_doc_name: String? = null
    var group_doc_note: String? = null
    var isSelected: Boolean = false
}
