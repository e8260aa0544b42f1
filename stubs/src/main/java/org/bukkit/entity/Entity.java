// Stand-in for the Paper API: anything in the world; a plain Entity stands for a mob.
package org.bukkit.entity;

public class Entity {
}
