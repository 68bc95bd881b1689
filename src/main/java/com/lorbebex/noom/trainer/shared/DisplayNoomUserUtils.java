/*
 * Builds a plain-text dump of a user and of the task content picked for them. Each
 * NoomUserAttribute value is written as "NAME: value", one per line. A section for each priority
 * follows, listing the content IDs that filteredContent holds at that priority.
 */
package com.lorbebex.noom.trainer.shared;

import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.noom.trainer.goals.content.PrioritizedTaskContent;
import com.lorbebex.noom.trainer.goals.content.TaskContent;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.Calendar;

public class DisplayNoomUserUtils
{
    /**
     * Returns an empty string when noomUser is null. Otherwise filteredContent is dereferenced for
     * every priority, so it must be non-null whenever a user is given.
     */
    public static String getAllNoomUserInfo(NoomUser noomUser, PrioritizedTaskContent filteredContent)
    {
        final StringBuilder userInfoAsString = new StringBuilder();

        if (noomUser != null)
        {
            for (final NoomUserAttribute attribute : NoomUserAttribute.values())
            {
                Object o = noomUser.getAttributeValue(attribute);
                // Calendar values are rendered through SqlDateUtils. Every other value goes
                // through string concatenation, so a missing attribute prints as "null".
                if (o instanceof Calendar)
                {
                    o = SqlDateUtils.getSQLDateTimeString((Calendar)o);
                }

                appendWithNewline(userInfoAsString, attribute.name() + ": " + o);
            }

            for (final PrioritizedTaskContent.Priority priority : PrioritizedTaskContent.Priority.values())
            {
                // The extra newline before each header leaves a blank line between sections.
                userInfoAsString.append('\n');
                appendWithNewline(userInfoAsString, priority + "(" + priority.getPriority() + ") Priority Content :");
                for (final TaskContent content : filteredContent.getContentByPriority(priority))
                {
                    appendWithNewline(userInfoAsString, content.contentId);
                }
            }
            userInfoAsString.append('\n');
        }

        return userInfoAsString.toString();
    }

    private static void appendWithNewline(final StringBuilder builder, final String text)
    {
        builder.append(text + "\n");
    }
}
