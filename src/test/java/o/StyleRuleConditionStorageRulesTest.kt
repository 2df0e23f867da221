package o

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A style rule stores its condition as a type number followed by the condition's body; reading it
 * back must give the same kind of condition with the same literals and attribute.
 */
class StyleRuleConditionStorageRulesTest {

    private fun roundTrip(rule: Rule): Rule = Rule().apply { deserialize(rule.getAsBytes()) }

    @Test
    fun everyConditionKindComesBackAsItsOwnKind() {
        val conditions = listOf(
            TextContainsCondition("ab"), TextMatchesCondition("cd"), IntegerEqualsCondition(3),
            IntegerLessThanCondition(4), IntegerMoreThanCondition(5), IntegerBetweenCondition(2, 9),
            DoubleEqualsCondition(1.5), DoubleLessThanCondition(2.5), DoubleMoreThanCondition(3.5),
            DoubleBetweenCondition(-1.25, 7.75), DateAfterCondition(Date(1_000L)),
            DateBeforeCondition(Date(2_000L)), DateBetweenCondition(Date(3_000L), Date(4_000L)),
            BooleanEqualsCondition(true), EnumerationEqualsCondition("forest"),
            GnssQualityEqualsCondition(2)
        )
        // The type numbers 0..15 are distinct, so each class must map to its own number.
        assertEquals((0..15).toList(), conditions.map { it.typeIndex() })
        for (c in conditions) {
            c.setAttributeId("attr_" + c.typeIndex())
            val back = roundTrip(Rule(name = "r", condition = c)).condition
            assertSame(c.javaClass, back.javaClass)
            assertEquals(c, back)
            assertEquals("attr_" + c.typeIndex(), back.getAttributeId())
        }
    }

    @Test
    fun betweenBoundsKeepTheirOrderThroughStorage() {
        val back = roundTrip(Rule(condition = IntegerBetweenCondition(10, 20))).condition as IntegerBetweenCondition
        // Swapped bounds would give from 20 and to 10, which matches nothing.
        assertEquals(10, back.from)
        assertEquals(20, back.to)
        assertTrue(back.matches(15))
        assertFalse(back.matches(10))
        assertFalse(back.matches(20))
        val dates = roundTrip(Rule(condition = DateBetweenCondition(Date(100L), Date(300L)))).condition as DateBetweenCondition
        assertEquals(Date(100L), dates.from)
        assertEquals(Date(300L), dates.to)
    }

    @Test
    fun fieldsAfterTheConditionSurviveItsStorage() {
        val rule = Rule(name = "roads", condition = DoubleBetweenCondition(1.0, 2.0),
            type = GeometryType.LINESTRING, enabled = false)
        val back = roundTrip(rule)
        assertEquals("roads", back.name)
        assertEquals(GeometryType.LINESTRING, back.type)
        assertFalse(back.enabled)
    }

    @Test
    fun unknownConditionTypeIsSkippedAndTheRestIsRead() {
        val body = ByteWriter()
        body.writeString("parks")
        body.writeString("name")
        body.writeInt(99)
        body.writeStorable(IntegerBetweenCondition(1, 2))
        body.writeString(GeometryType.POLYGON.name)
        body.writeList(emptyList<SerializableBase>())
        body.writeBoolean(false)
        val whole = ByteWriter()
        whole.writeInt(0)
        whole.writeInt(body.size())
        whole.writeBytes(body.toByteArray())

        val previous = TextMatchesCondition("kept")
        val rule = Rule(condition = previous)
        rule.deserialize(whole.toByteArray())
        assertSame(previous, rule.condition)
        assertEquals("parks", rule.name)
        assertEquals(GeometryType.POLYGON, rule.type)
        assertFalse(rule.enabled)
    }

    @Test
    fun conditionStoredWithoutAttributeReadsOnlyItsLiteral() {
        // Version 0 data of a condition holds the literal alone (4 bytes of an int).
        val w = ByteWriter()
        w.writeInt(0)
        w.writeInt(4)
        w.writeInt(7)
        w.writeInt(12345) // what follows belongs to the next object
        val r = ByteReader(w.toByteArray())
        val c = SerializableBase.read(IntegerLessThanCondition::class.java, r)
        assertEquals(7, c.value)
        assertEquals("", c.getAttributeId())
        assertEquals(12345, r.readInt())
    }
}
