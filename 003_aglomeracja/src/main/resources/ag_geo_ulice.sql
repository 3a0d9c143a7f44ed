-- The street dictionary that SlownikiImporter rebuilds, and its staging table.
create table if not exists AG_GEO_ULICE (
    commune varchar(100),
    city varchar(100),
    type varchar(10),
    street_reverse varchar(200),
    street_straight varchar(200),
    street_short varchar(100)
);

create table if not exists AG_GEO_ULICE_TEMP (like AG_GEO_ULICE);
