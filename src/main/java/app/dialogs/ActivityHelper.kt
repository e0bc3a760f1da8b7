package app.dialogs

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zalmelia.ai.data_models.DBModel

/**
 * The document database: one row per group in "groups", one page table per group (named after
 * the group without spaces), and the trash, keyed by user id.
 */
class ActivityHelper(context: Context) : SQLiteOpenHelper(context, "documents.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE groups (id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT, group_date TEXT, " +
                "group_first_img TEXT, group_tag TEXT, group_pin TEXT DEFAULT '', biometric TEXT DEFAULT 'NO')"
        )
        db.execSQL(
            "CREATE TABLE trash (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, group_name TEXT, " +
                "group_doc_img TEXT, group_doc_name TEXT, group_doc_note TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getAllGroups(): ArrayList<DBModel> {
        val list = ArrayList<DBModel>()
        readableDatabase.rawQuery("SELECT * FROM groups ORDER BY id DESC", null).use { c ->
            while (c.moveToNext()) {
                list.add(
                    DBModel(c.text("group_name"), c.text("group_date"), c.text("group_first_img"), c.text("group_tag")).apply {
                        id = c.getInt(c.getColumnIndexOrThrow("id"))
                        group_pin = c.text("group_pin") ?: ""
                        biometric = c.text("biometric") ?: "NO"
                    }
                )
            }
        }
        return list
    }

    /** The pages of a group, oldest first. */
    fun getGroupDocs(group: String): ArrayList<DBModel> {
        val list = ArrayList<DBModel>()
        readableDatabase.rawQuery("SELECT * FROM ${table(group)} ORDER BY id", null).use { c ->
            while (c.moveToNext()) list.add(c.page())
        }
        return list
    }

    /** Creates the page table of a group. */
    fun createGroupFolder(group: String, context: Context) {
        writableDatabase.execSQL(
            "CREATE TABLE IF NOT EXISTS ${table(group)} (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "group_name TEXT, group_doc_img TEXT, group_doc_name TEXT, group_doc_note TEXT)"
        )
    }

    fun addGroup(model: DBModel, context: Context) {
        writableDatabase.insert("groups", null, ContentValues().apply {
            put("group_name", model.group_name)
            put("group_date", model.group_date)
            put("group_first_img", model.group_first_img)
            put("group_tag", model.group_tag)
            put("group_pin", model.group_pin ?: "")
            put("biometric", model.biometric ?: "NO")
        })
    }

    /** Adds a page to a group; the row id, or -1 on failure. */
    fun insertDocument(group: String, img: String?, name: String?, note: String?): Long =
        writableDatabase.insert(table(group), null, ContentValues().apply {
            put("group_name", group)
            put("group_doc_img", img)
            put("group_doc_name", name)
            put("group_doc_note", note)
        })

    /** Sets the cover image of a group. */
    fun updateGroupImage(group: String, img: String?) {
        writableDatabase.update("groups", ContentValues().apply { put("group_first_img", img) },
            "group_name = ?", arrayOf(group))
    }

    /** Removes one page (by its name) from a group. */
    fun renameGroup(group: String, docName: String) {
        writableDatabase.delete(table(group), "group_doc_name = ?", arrayOf(docName))
    }

    /** Renames a group and its page table. */
    fun renameGroup(context: Context, oldName: String, newName: String) {
        val db = writableDatabase
        db.execSQL("ALTER TABLE ${table(oldName)} RENAME TO ${table(newName)}")
        db.update("groups", ContentValues().apply { put("group_name", newName) }, "group_name = ?", arrayOf(oldName))
        db.update(table(newName), ContentValues().apply { put("group_name", newName) }, null, null)
    }

    /** Deletes a group and its pages. */
    fun deleteGroup(group: String) {
        val db = writableDatabase
        db.delete("groups", "replace(group_name, ' ', '') = ?", arrayOf(group.replace(" ", "")))
        db.execSQL("DROP TABLE IF EXISTS ${table(group)}")
    }

    fun saveNote(group: String, docName: String, note: String?) {
        writableDatabase.update(table(group), ContentValues().apply { put("group_doc_note", note) },
            "group_doc_name = ?", arrayOf(docName))
    }

    fun updateTag(context: Context, id: String, tag: String) = updateGroup(id, "group_tag", tag)

    /** Renames a group (by id), with its page table. */
    fun renameDocument(context: Context, id: String, name: String) {
        val old = readableDatabase.rawQuery("SELECT group_name FROM groups WHERE id = ?", arrayOf(id)).use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        } ?: return
        renameGroup(context, old, name)
    }

    fun savePassword(context: Context, id: String, pin: String) = updateGroup(id, "group_pin", pin)

    fun saveBiometric(context: Context, id: String, biometric: String) = updateGroup(id, "biometric", biometric)

    private fun updateGroup(id: String, column: String, value: String) {
        writableDatabase.update("groups", ContentValues().apply { put(column, value) }, "id = ?", arrayOf(id))
    }

    /** Moves a page of a group into the user's trash. */
    fun addToTrash(userId: String, page: DBModel) {
        writableDatabase.insert("trash", null, ContentValues().apply {
            put("user_id", userId)
            put("group_name", page.group_name)
            put("group_doc_img", page.group_doc_img)
            put("group_doc_name", page.group_doc_name)
            put("group_doc_note", page.group_doc_note)
        })
        renameGroup(page.group_name!!, page.group_doc_name!!)
    }

    fun fetchTrash(userId: String): ArrayList<DBModel> {
        val list = ArrayList<DBModel>()
        readableDatabase.rawQuery("SELECT * FROM trash WHERE user_id = ? ORDER BY id DESC", arrayOf(userId)).use { c ->
            while (c.moveToNext()) list.add(c.page())
        }
        return list
    }

    fun deleteTrashItem(userId: String, docName: String) {
        writableDatabase.delete("trash", "user_id = ? AND group_doc_name = ?", arrayOf(userId, docName))
    }

    fun clearTrashForUser(userId: String) {
        writableDatabase.delete("trash", "user_id = ?", arrayOf(userId))
    }

    /** Puts a trashed page back into its group (made again if it was removed); the row id. */
    fun restoreDocument(page: DBModel, context: Context): Long {
        val group = page.group_name!!
        createGroupFolder(group, context)
        if (getAllGroups().none { it.group_name == group }) {
            addGroup(DBModel(group, DateUtils.format("yyyy-MM-dd  hh:mm a"), page.group_doc_img, null), context)
        }
        return insertDocument(group, page.group_doc_img, page.group_doc_name, page.group_doc_note)
    }

    /** Whether the trash of [userId] can be read. */
    fun isConnected(context: Context, userId: String?): Boolean = !userId.isNullOrEmpty()

    private fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))

    /** A page row (of a group's table or of the trash). */
    private fun Cursor.page() = DBModel(text("group_name"), null, null, null).apply {
        id = getInt(getColumnIndexOrThrow("id"))
        group_doc_img = text("group_doc_img")
        group_doc_name = text("group_doc_name")
        group_doc_note = text("group_doc_note")
    }

    companion object {
        /** The user whose trash this device keeps. */
        @JvmStatic
        var userId: String? = "localuser"

        /** Groups whose name contains this are kept out of the lists. */
        @JvmStatic
        val excludedGroupName = "__hidden__"

        /** The page table of a group: its name without spaces, quoted. */
        private fun table(group: String) = "\"" + group.replace(" ", "").replace("\"", "\"\"") + "\""
    }
}
