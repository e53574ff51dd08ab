/*
 * Daytime hour that inherits all of LaudsBlock's assembly and overrides only the heading name.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextProcessor;

// Дневной Час
public class DaytimeBlock extends LaudsBlock
{
    public DaytimeBlock(TextProcessor processor)
    {
        super(processor);
    }

    @Override
    public String blockName()
    {
        return "Дневной час";
    }
}
