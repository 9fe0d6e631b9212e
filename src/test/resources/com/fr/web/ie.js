var ie = 1;
