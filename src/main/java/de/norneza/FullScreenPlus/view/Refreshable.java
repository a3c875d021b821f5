/*
 * Describes something that can be told to rebuild its contents from current data.
 */
package de.norneza.FullScreenPlus.view;

public interface Refreshable
{
    void refresh();
}
