/* The jQuery draggable plugin belongs here; no served package holds it as a file that runs on its own. */
